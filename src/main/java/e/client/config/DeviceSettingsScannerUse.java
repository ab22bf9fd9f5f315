package e.client.config;

import android.content.Context;

/**
 * Scanner auto-detect switch and the chosen scanner, stored in "device_scanner_use.settings".
 * The five use flags (disabled, Honeywell, Intermec, Zebra, Motorola) are one radio group:
 * setting one true sets the other four false.
 */
public class DeviceSettingsScannerUse extends BaseSettings {

    private static String settings_file_name = BaseSettings.FileNames.device_scanner_use.name() + ".settings";

    private static String Key_device_setting_autodetect_as_scanner_value = "preferences_autodetect_as_scanner_value";
    private static String Key_device_setting_disabled_scanner_use_value = "preferences_disabled_scanner_use_value";
    private static String Key_device_setting_honeywell_use_value = "preferences_honeywell_use_value";
    private static String Key_device_setting_intermec_cn50_use_value = "preferences_intermec_cn50_use_value";
    private static String Key_device_setting_zebra_use_value = "preferences_zebra_use_value";
    private static String Key_device_setting_motorola_et1_use_value = "preferences_motorola_et1_use_value";

    // In radio button order; the later of two true flags wins in the move and the clean up below.
    private static String[] Keys_scanner_use = { Key_device_setting_disabled_scanner_use_value, Key_device_setting_honeywell_use_value,
            Key_device_setting_intermec_cn50_use_value, Key_device_setting_zebra_use_value, Key_device_setting_motorola_et1_use_value };

    public DeviceSettingsScannerUse(Context ctx) {
        this(ctx, settings_file_name);
    }

    private DeviceSettingsScannerUse(Context ctx, String setting_file_name) { super(ctx, setting_file_name); }

    @Override
    protected void assignStoredValuesOrDefaultValues () {
        // Auto-detect on and the "disabled" choice checked.
        if (!settingsContainsKey(Key_device_setting_autodetect_as_scanner_value))
            setAutoDetectScanner(true, false);

        for (String key : Keys_scanner_use) {
            if (!settingsContainsKey(key))
                setUseScanner(key, key.equals(Key_device_setting_disabled_scanner_use_value), false);
        }

        saveChanges(); // save changes
    }
    protected void assignedValuesFromStorageDone () { }

    private void setUseScanner (String key, boolean value, boolean save) {
        if (value) {
            for (String otherKey : Keys_scanner_use) {
                if (!otherKey.equals(key))
                    setSettingBool(otherKey, false, save);
            }
        }
        setSettingBool(key, value, save);
    }

    // Getter & Setter
    public boolean getAutoDetectScanner (boolean defaultValue) { return getSettingBool(Key_device_setting_autodetect_as_scanner_value, defaultValue); }
    public void setAutoDetectScanner (boolean value, boolean save) { setSettingBool(Key_device_setting_autodetect_as_scanner_value, value, save); }

    public boolean getUseDisabledScanner (boolean defaultValue) { return getSettingBool(Key_device_setting_disabled_scanner_use_value, defaultValue); }
    public void setUseDisabledScanner (boolean value, boolean save) { setUseScanner(Key_device_setting_disabled_scanner_use_value, value, save); }

    public boolean getUseHoneywellScanner (boolean defaultValue) { return getSettingBool(Key_device_setting_honeywell_use_value, defaultValue); }
    public void setUseHoneywellScanner (boolean value, boolean save) { setUseScanner(Key_device_setting_honeywell_use_value, value, save); }

    public boolean getUseIntermecScanner (boolean defaultValue) { return getSettingBool(Key_device_setting_intermec_cn50_use_value, defaultValue); }
    public void setUseIntermecScanner (boolean value, boolean save) { setUseScanner(Key_device_setting_intermec_cn50_use_value, value, save); }

    public boolean getUseZebraScanner (boolean defaultValue) { return getSettingBool(Key_device_setting_zebra_use_value, defaultValue); }
    public void setUseZebraScanner (boolean value, boolean save) { setUseScanner(Key_device_setting_zebra_use_value, value, save); }

    public boolean getUseMotorolaScanner (boolean defaultValue) { return getSettingBool(Key_device_setting_motorola_et1_use_value, defaultValue); }
    public void setUseMotorolaScanner (boolean value, boolean save) { setUseScanner(Key_device_setting_motorola_et1_use_value, value, save); }

    /**
     * Copies auto-detect and the chosen scanner from "device.settings"; absent legacy values fall
     * back to the defaults above. Writes once.
     */
    public static void MoveSettingsToOwnFileFromLegacyFile(Context ctx) {
        DeviceSettingsScannerUse legacyDevSettings = new DeviceSettingsScannerUse(ctx, BaseSettings.DeviceSettingsLegacyFileName);
        DeviceSettingsScannerUse scannerUseSettings = new DeviceSettingsScannerUse(ctx, settings_file_name);

        scannerUseSettings.setAutoDetectScanner(legacyDevSettings.getAutoDetectScanner(true), false);
        for (String key : Keys_scanner_use)
            scannerUseSettings.setUseScanner(key, legacyDevSettings.getSettingBool(key, key.equals(Key_device_setting_disabled_scanner_use_value)), false);
        scannerUseSettings.saveChanges();
    }

    /**
     * Files written while each scanner radio button stored only its own flag may hold several
     * chosen scanners, e.g. the default "disabled" next to the scanner the user picked. Only the
     * last of them in radio button order stays chosen. Runs on every start and must not throw.
     */
    public static void backwardCompatibilityCleanUp(Context ctx) {
        DeviceSettingsScannerUse scannerUseSettings = new DeviceSettingsScannerUse(ctx);

        for (String key : Keys_scanner_use) {
            if (scannerUseSettings.getSettingBool(key, false))
                scannerUseSettings.setUseScanner(key, true, false);
        }
        scannerUseSettings.saveChanges();
    }
}
