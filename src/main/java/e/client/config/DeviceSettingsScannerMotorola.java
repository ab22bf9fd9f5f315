/*
 * Keeps the Motorola ET1 intent action string in its own settings file, taken from a string
 * resource when none is stored. A static move copies the value from the legacy device file into
 * this one. It falls back to the same resource when the legacy file lacks it, and writes once.
 */
package e.client.config;

import android.content.Context;

import e.client.R;

/**
 * Holds the Motorola ET1 intent action in "device_scanner_motorola.settings".
 */
public class DeviceSettingsScannerMotorola extends BaseSettings {

    private static String settings_file_name = BaseSettings.FileNames.device_scanner_motorola.name() + ".settings";
    private static String Key_device_setting_motorola_et1_intent_value = "preferences_motorola_et1_intent_value";

    public DeviceSettingsScannerMotorola(Context ctx) {
        this(ctx, settings_file_name);
    }

    private DeviceSettingsScannerMotorola(Context ctx, String setting_file_name) { super(ctx, setting_file_name); }

    @Override
    protected void assignStoredValuesOrDefaultValues () {
        // A stored value is kept, even an empty string. Only an absent key is set, with save
        // false, and saveChanges below writes it.
        if (!settingsContainsKey(Key_device_setting_motorola_et1_intent_value))
            setMotorolaIntent(mContext.getString(R.string.preferences_motorola_et1_intent_defaultvalue), false);

        saveChanges(); // save changes
    }
    protected void assignedValuesFromStorageDone () { }

    // Getter & Setter
    public String getMotorolaIntent (String defaultValue) { return getSetting(Key_device_setting_motorola_et1_intent_value, defaultValue); }
    public void setMotorolaIntent (String value, boolean save) { setSetting(Key_device_setting_motorola_et1_intent_value, value, save); }

    public static void MoveSettingsToOwnFileFromLegacyFile(Context ctx) {
        DeviceSettingsScannerMotorola legacyDevSettings = new DeviceSettingsScannerMotorola(ctx, BaseSettings.DeviceSettingsLegacyFileName);
        DeviceSettingsScannerMotorola scannerMotorolaSettings = new DeviceSettingsScannerMotorola(ctx, settings_file_name);

        // The legacy value is read first, then set with save false, so the single saveChanges call
        // that follows writes it.
        scannerMotorolaSettings.setMotorolaIntent(legacyDevSettings.getMotorolaIntent(ctx.getString(R.string.preferences_motorola_et1_intent_defaultvalue)), false);
        scannerMotorolaSettings.saveChanges();
    }
}
