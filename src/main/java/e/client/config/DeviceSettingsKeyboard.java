/*
 * Keeps two soft keyboard switches in their own settings file: whether to show the keyboard
 * automatically, and whether to hide it when a hardware keyboard exists. Both are true when not
 * stored. The getters take whatever fallback the caller passes. The setters take a save flag; the
 * defaulting below passes false and then calls saveChanges once.
 */
package e.client.config;

import android.content.Context;

/**
 * Soft keyboard switches, stored in "device_keyboard.settings".
 */
public class DeviceSettingsKeyboard extends BaseSettings {

    private static String settings_file_name = BaseSettings.FileNames.device_keyboard.name() + ".settings";

    private static String Key_device_setting_auto_show_soft_keyboard = "preferences_auto_show_soft_keyboard";
    private static String Key_device_setting_hide_soft_keyboard_if_hardware_exists = "preferences_hide_soft_keyboard_if_hardware_exists";

    public DeviceSettingsKeyboard(Context ctx) {
        this(ctx, settings_file_name);
    }

    private DeviceSettingsKeyboard(Context ctx, String setting_file_name) { super(ctx, setting_file_name); }

    @Override
    protected void assignStoredValuesOrDefaultValues () {
        // Each key is checked on its own, so a file that already holds one switch keeps it, and
        // only the missing one is set to true.
        if (!settingsContainsKey(Key_device_setting_auto_show_soft_keyboard))
            setAutoShowSoftKeyboard(true, false);

        if (!settingsContainsKey(Key_device_setting_hide_soft_keyboard_if_hardware_exists))
            setHideIfHardwareOneExists(true, false);

        saveChanges(); // save changes
    }
    protected void assignedValuesFromStorageDone () { }

    // Getter & Setter
    public boolean getAutoShowSoftKeyboard (boolean defaultValue) { return getSettingBool(Key_device_setting_auto_show_soft_keyboard, defaultValue); }
    public void setAutoShowSoftKeyboard (boolean value, boolean save) { setSettingBool(Key_device_setting_auto_show_soft_keyboard, value, save); }

    public boolean getHideIfHardwareOneExists (boolean defaultValue) { return getSettingBool(Key_device_setting_hide_soft_keyboard_if_hardware_exists, defaultValue); }
    public void setHideIfHardwareOneExists (boolean value, boolean save) { setSettingBool(Key_device_setting_hide_soft_keyboard_if_hardware_exists, value, save); }
}
