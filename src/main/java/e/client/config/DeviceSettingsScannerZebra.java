/*
 * Keeps the Zebra intent string in a settings file of its own. The value defaults to a string
 * resource when it is missing, and a static method copies it once from the shared
 * "device.settings" file.
 */
package e.client.config;

import android.content.Context;

import e.client.R;

public class DeviceSettingsScannerZebra extends BaseSettings {

    private static String settings_file_name = BaseSettings.FileNames.device_scanner_zebra.name() + ".settings";
    private static String Key_device_setting_zebra_intent_value = "preferences_zebra_intent_value";

    public DeviceSettingsScannerZebra(Context ctx) {
        this(ctx, settings_file_name);
    }

    private DeviceSettingsScannerZebra(Context ctx, String setting_file_name) { super(ctx, setting_file_name); }

    @Override
    protected void assignStoredValuesOrDefaultValues () {
        // Only a missing key gets the default, so a value already stored is not overwritten here.
        // The setter is passed false for save, and saveChanges writes the value afterwards.
        if (!settingsContainsKey(Key_device_setting_zebra_intent_value))
            setZebraIntent(mContext.getString(R.string.preferences_zebra_intent_defaultvalue ), false);

        saveChanges(); // save changes
    }
    protected void assignedValuesFromStorageDone () { }

    // Getter & Setter
    public String getZebraIntent (String defaultValue) { return getSetting(Key_device_setting_zebra_intent_value,defaultValue); }
    public void setZebraIntent (String value, boolean save) { setSetting(Key_device_setting_zebra_intent_value, value, save); }

    public static void MoveSettingsToOwnFileFromLegacyFile(Context ctx) {
        DeviceSettingsScannerZebra legacyDevSettings = new DeviceSettingsScannerZebra(ctx, "device.settings" );
        DeviceSettingsScannerZebra scannerZebraSettings = new DeviceSettingsScannerZebra(ctx,settings_file_name);

        // If the legacy file has no intent value, the resource default is passed to the new file
        // instead.
        scannerZebraSettings.setZebraIntent(legacyDevSettings.getZebraIntent(ctx.getString(R.string.preferences_zebra_intent_defaultvalue)), false);
        scannerZebraSettings.saveChanges();
    }

}
