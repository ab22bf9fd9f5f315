/*
 * Stores the function key options, namely the shortcut switch, the maximum repeat interval and the
 * key list, in a BaseSettings file of their own, and moves them there from the legacy device file.
 * Each getter passes its caller's default to the BaseSettings lookup. Each setter's save flag
 * decides whether the change is written at once.
 */
package e.client.config;

import android.content.Context;

/**
 * Function key options and the key list ("name;KEY,KEY|name;KEY"), stored in
 * "device_functionkeys.settings".
 */
public class DeviceSettingsFunctionKeys extends BaseSettings {

    /**
     * Built from the enum constant's name, so the file is device_functionkeys.settings; the public
     * constructor always uses it.
     */
    private static String settings_file_name = BaseSettings.FileNames.device_functionkeys.name() + ".settings";

    /**
     * The legacy file uses the same key names, so the migration can read and write with the same
     * accessors.
     */
    private static String Key_device_setting_functionkey_enable_shortcuts = "preferences_functionkey_enable_shortcuts";
    private static String Key_device_setting_functionkey_max_repeat_interval = "preferences_functionkey_max_repeat_interval";
    private static String Key_device_setting_functionkeys = "preferences_functionkeys";

    public DeviceSettingsFunctionKeys(Context ctx) {
        this(ctx, settings_file_name);
    }

    /**
     * Private, so only the migration can point an instance at another file, namely the legacy one.
     */
    private DeviceSettingsFunctionKeys(Context ctx, String setting_file_name) { super(ctx, setting_file_name); }

    @Override
    protected void assignStoredValuesOrDefaultValues () {
        // Nothing is stored here: FunctionKeyDeviceSettings seeds the defaults (including the
        // default keys) only while no max repeat interval is stored.
        saveChanges(); // save changes
    }
    protected void assignedValuesFromStorageDone () { }

    // Getter & Setter
    public boolean getFunctionKeyEnableShortcuts (boolean defaultValue) { return getSettingBool(Key_device_setting_functionkey_enable_shortcuts, defaultValue); }
    /**
     * With save false the change waits for a later saveChanges, as the migration does to write
     * several values together.
     */
    public void setFunctionKeyEnableShortcuts (boolean value, boolean save) { setSettingBool(Key_device_setting_functionkey_enable_shortcuts, value, save); }

    public int getFunctionKeyMaxRepeatInterval (int defaultValue) { return getSettingInt(Key_device_setting_functionkey_max_repeat_interval, defaultValue); }
    public void setFunctionKeyMaxRepeatInterval (int value, boolean save) { setSettingInt(Key_device_setting_functionkey_max_repeat_interval, value, save); }

    public String getFunctionKeys (String defaultValue) { return getSetting(Key_device_setting_functionkeys, defaultValue); }
    public void setFunctionKeys (String value, boolean save) { setSetting(Key_device_setting_functionkeys, value, save); }

    /**
     * Copies only the keys "device.settings" holds, so a legacy file without function key settings
     * leaves them unseeded for FunctionKeyDeviceSettings.
     */
    public static void MoveSettingsToOwnFileFromLegacyFile(Context ctx) {
        // Both instances use the same key names; only the file they read or write differs.
        DeviceSettingsFunctionKeys legacyDevSettings = new DeviceSettingsFunctionKeys(ctx, BaseSettings.DeviceSettingsLegacyFileName);
        DeviceSettingsFunctionKeys functionKeySettings = new DeviceSettingsFunctionKeys(ctx, settings_file_name);

        // Each value is copied only when its key is present. The defaults passed to the getters
        // are therefore never written for a missing key.
        if (legacyDevSettings.settingsContainsKey(Key_device_setting_functionkey_enable_shortcuts))
            functionKeySettings.setFunctionKeyEnableShortcuts(legacyDevSettings.getFunctionKeyEnableShortcuts(false), false);
        if (legacyDevSettings.settingsContainsKey(Key_device_setting_functionkey_max_repeat_interval))
            functionKeySettings.setFunctionKeyMaxRepeatInterval(legacyDevSettings.getFunctionKeyMaxRepeatInterval(FunctionKeySettings.MaxRepeatIntervalDefaultValue), false);
        if (legacyDevSettings.settingsContainsKey(Key_device_setting_functionkeys))
            functionKeySettings.setFunctionKeys(legacyDevSettings.getFunctionKeys(""), false);
        // A single save covers up to three values, each of which was set with save false.
        functionKeySettings.saveChanges();
    }
}
