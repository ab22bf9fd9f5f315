/*
 * Keeps the Honeywell profile name as one string in its own settings file, defaulting to a string
 * resource when none is stored. A static move copies the value from the legacy device file, using
 * the same resource default when the legacy file lacks it, and then writes once.
 */
package e.client.config;

import android.content.Context;

import e.client.R;

/**
 * Holds the Honeywell profile name in "device_scanner_honeywell.settings".
 */
public class DeviceSettingsScannerHoneywell extends BaseSettings {

    private static String settings_file_name = BaseSettings.FileNames.device_scanner_honeywell.name() + ".settings";
    private static String Key_device_setting_honeywell_profile_name_value = "preferences_honeywell_profile_name_value";

    public DeviceSettingsScannerHoneywell(Context ctx) {
        this(ctx, settings_file_name);
    }

    private DeviceSettingsScannerHoneywell(Context ctx, String setting_file_name) { super(ctx, setting_file_name); }

    @Override
    protected void assignStoredValuesOrDefaultValues () {
        // Only a missing key is filled, so a stored empty name stays as it is. The default is the
        // resource text resolved for the context when it is first written.
        if (!settingsContainsKey(Key_device_setting_honeywell_profile_name_value))
            setHoneywellProfiles(mContext.getString(R.string.preferences_honeywell_profile_name_defaultvalue), false);

        saveChanges(); // save changes
    }
    protected void assignedValuesFromStorageDone () { }

    // Getter & Setter
    public String getHoneywellProfiles (String defaultValue) { return getSetting(Key_device_setting_honeywell_profile_name_value, defaultValue); }
    public void setHoneywellProfiles (String value, boolean save) { setSetting(Key_device_setting_honeywell_profile_name_value, value, save); }

    public static void MoveSettingsToOwnFileFromLegacyFile(Context ctx) {
        DeviceSettingsScannerHoneywell legacyDevSettings = new DeviceSettingsScannerHoneywell(ctx, BaseSettings.DeviceSettingsLegacyFileName);
        DeviceSettingsScannerHoneywell scannerHoneywellSettings = new DeviceSettingsScannerHoneywell(ctx, settings_file_name);

        // The fallback is read through ctx from the same resource the instance default uses, so a
        // legacy file without the key yields the fresh-file value.
        scannerHoneywellSettings.setHoneywellProfiles(legacyDevSettings.getHoneywellProfiles(ctx.getString(R.string.preferences_honeywell_profile_name_defaultvalue)), false);
        scannerHoneywellSettings.saveChanges();
    }
}
