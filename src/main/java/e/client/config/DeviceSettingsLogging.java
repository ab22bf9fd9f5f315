package e.client.config;

import android.content.Context;

/**
 * Logging switch, stored in "device_logging.settings".
 */
public class DeviceSettingsLogging extends BaseSettings {

    private static String settings_file_name = BaseSettings.FileNames.device_logging.name() + ".settings";

    private static String Key_device_setting_log_enable_logging = "preferences_log_enable_logging_value";

    public DeviceSettingsLogging(Context ctx) {
        this(ctx, settings_file_name);
    }

    private DeviceSettingsLogging(Context ctx, String setting_file_name) { super(ctx, setting_file_name); }

    @Override
    protected void assignStoredValuesOrDefaultValues () {
        // Logging defaults to enabled, as the readers that open log.txt assume.
        if (!settingsContainsKey(Key_device_setting_log_enable_logging))
            setEnableLogging(true, false);

        saveChanges(); // save changes
    }
    protected void assignedValuesFromStorageDone () { }

    // Getter & Setter
    public boolean getEnableLogging (boolean defaultValue) { return getSettingBool(Key_device_setting_log_enable_logging, defaultValue); }
    public void setEnableLogging (boolean value, boolean save) { setSettingBool(Key_device_setting_log_enable_logging, value, save); }

    /**
     * Copies the switch from "device.settings", treating an absent legacy value as enabled to
     * match the default above, and writes once.
     */
    public static void MoveSettingsToOwnFileFromLegacyFile(Context ctx) {
        DeviceSettingsLogging legacyDevSettings = new DeviceSettingsLogging(ctx, BaseSettings.DeviceSettingsLegacyFileName);
        DeviceSettingsLogging loggingSettings = new DeviceSettingsLogging(ctx, settings_file_name);

        loggingSettings.setEnableLogging(legacyDevSettings.getEnableLogging(true), false);
        loggingSettings.saveChanges();
    }
}
