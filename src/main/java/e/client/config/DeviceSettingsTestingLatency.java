/*
 * Keeps the latency testing options in a settings file of its own: an enabled switch, a switch for
 * showing response time, a mode string and a time value stored as a long. Missing keys get the
 * defaults off, on, a string resource and 500. These are written with save false and then stored
 * by one saveChanges call. Unlike the other device settings classes in this document, it has no
 * method that copies values from the legacy shared file.
 */
package e.client.config;

import android.content.Context;

import e.client.R;

public class DeviceSettingsTestingLatency extends BaseSettings {

    private static String settings_file_name = BaseSettings.FileNames.device_testing_latency.name() + ".settings";

    private static String Key_device_setting_enabled = "preferences_testing_latency_enabled";
    private static String Key_device_setting_display_response_time_enabled = "preferences_testing_latency_display_response_time_enabled";
    private static String Key_device_setting_mode = "preferences_testing_latency_mode";
    private static String Key_device_setting_testing_latency_time = "preferences_testing_latency_time";

    public DeviceSettingsTestingLatency(Context ctx) {
        this(ctx, settings_file_name);
    }

    private DeviceSettingsTestingLatency(Context ctx, String setting_file_name) { super(ctx, setting_file_name); }

    protected void assignStoredValuesOrDefaultValues () {

        if (!settingsContainsKey(Key_device_setting_enabled))
            setTestingLatencyEnabled(false, false);

        if (!settingsContainsKey(Key_device_setting_display_response_time_enabled))
            setLatencyDisplayResponseTimeEnabled(true, false);

        if (!settingsContainsKey(Key_device_setting_mode))
            setLatencyMode(mContext.getString(R.string.preferences_testing_latency_mode_defaultvalue), false);

        // The default time is the number 500; no unit is stated in this class.
        if (!settingsContainsKey(Key_device_setting_testing_latency_time))
            setLatencyTime(500, false);

        saveChanges();
    }
    protected void assignedValuesFromStorageDone () { }

    // Getter & Setter
    public boolean getTestingLatencyEnabled (boolean defaultValue) { return getSettingBool(Key_device_setting_enabled,defaultValue); }
    public void setTestingLatencyEnabled (boolean value, boolean save) { setSettingBool(Key_device_setting_enabled, value, save); }

    public boolean getLatencyDisplayResponseTimeEnabled (boolean defaultValue) { return getSettingBool(Key_device_setting_display_response_time_enabled,defaultValue); }
    public void setLatencyDisplayResponseTimeEnabled (boolean value, boolean save) { setSettingBool(Key_device_setting_display_response_time_enabled, value, save); }

    public String getLatencyMode (String defaultValue) { return getSetting(Key_device_setting_mode, defaultValue); }
    public void setLatencyMode (String value, boolean save) { setSetting(Key_device_setting_mode, value, save); }

    /**
     * The time goes through the long helpers, while the mode is stored as a plain string.
     */
    public long getLatencyTime (long defaultValue) { return getSettingLong(Key_device_setting_testing_latency_time, defaultValue); }
    public void setLatencyTime (long value, boolean save) { setSettingLong(Key_device_setting_testing_latency_time, value,  save); }

}
