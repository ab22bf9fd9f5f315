package e.client.config;

import android.content.Context;

/**
 * ValtaLor scanner switches, stored in "device_scanner_valtalor.settings".
 */
public class DeviceSettingsScannerValtaLor extends BaseSettings {

    /**
     * Sent to the server as the terminal information's extraInfoImplementation while the scanner
     * and its extra information are both enabled.
     */
    public static final String ValtaLorImplementationName = "ValtaLor";

    private static String settings_file_name = BaseSettings.FileNames.device_scanner_valtalor.name() + ".settings";

    private static String Key_device_setting_valtalor_scanner_enabled = "preferences_valtalor_scanner_enabled";
    private static String Key_device_setting_valtalor_show_extra_display_info_enabled = "preferences_valtalor_show_extra_display_info_enabled";

    public DeviceSettingsScannerValtaLor(Context ctx) {
        this(ctx, settings_file_name);
    }

    private DeviceSettingsScannerValtaLor(Context ctx, String setting_file_name) { super(ctx, setting_file_name); }

    @Override
    protected void assignStoredValuesOrDefaultValues () {
        // The scanner is off; its extra information is on, as the preferences screen shows it.
        if (!settingsContainsKey(Key_device_setting_valtalor_scanner_enabled))
            setValtaLorScannerEnabled(false, false);

        if (!settingsContainsKey(Key_device_setting_valtalor_show_extra_display_info_enabled))
            setValtaLorShowExtraInformationEnabled(true, false);

        saveChanges(); // save changes
    }
    protected void assignedValuesFromStorageDone () { }

    // Getter & Setter
    public boolean getValtaLorScannerEnabled (boolean defaultValue) { return getSettingBool(Key_device_setting_valtalor_scanner_enabled, defaultValue); }
    public void setValtaLorScannerEnabled (boolean value, boolean save) { setSettingBool(Key_device_setting_valtalor_scanner_enabled, value, save); }

    public boolean getValtaLorShowExtraInformationEnabled (boolean defaultValue) { return getSettingBool(Key_device_setting_valtalor_show_extra_display_info_enabled, defaultValue); }
    public void setValtaLorShowExtraInformationEnabled (boolean value, boolean save) { setSettingBool(Key_device_setting_valtalor_show_extra_display_info_enabled, value, save); }
}
