/*
 * Holds four independent orientation flags in a settings file of its own: force landscape, reverse
 * landscape, portrait and reverse portrait. assignStoredValuesOrDefaultValues writes defaults only
 * for missing keys, with portrait true and the other three false, then saves once.
 * MoveSettingsToOwnFileFromLegacyFile copies the landscape and portrait flags from the shared
 * "device.settings" file. Nothing in this class stops several flags from being true at the same
 * time.
 */
package e.client.config;

import android.content.Context;

public class DeviceSettingsScreen extends BaseSettings {

    /**
     * This is the class's own file name. The private constructor accepts another name only so the
     * legacy migration can read "device.settings".
     */
    private static String settings_file_name = BaseSettings.FileNames.device_screen.name() + ".settings";

    private static String Key_device_setting_orientation_force_landscape_mode = "preferences_orientation_force_landscape_mode";
    private static String Key_device_setting_orientation_force_reverse_landscape_mode = "preferences_orientation_force_reverse_landscape_mode";
    private static String Key_device_setting_orientation_force_portrait_mode = "preferences_orientation_force_portrait_mode";
    private static String Key_device_setting_orientation_force_reverse_portrait_mode = "preferences_orientation_force_reverse_portrait_mode";

    public DeviceSettingsScreen(Context ctx) {
        this(ctx, settings_file_name);
    }

    private DeviceSettingsScreen(Context ctx, String setting_file_name) { super(ctx, setting_file_name); }

    @Override
    protected void assignStoredValuesOrDefaultValues () {
        if (!settingsContainsKey(Key_device_setting_orientation_force_landscape_mode))
            setOrientationForceLandscapeMode(false, false);

        // Portrait is the one flag that defaults to true, so a new file starts with only the
        // portrait flag set.
        if (!settingsContainsKey(Key_device_setting_orientation_force_portrait_mode))
            setOrientationForcePortraitMode(true, false);

        if (!settingsContainsKey(Key_device_setting_orientation_force_reverse_landscape_mode))
            setOrientationForceReverseLandscapeMode(false, false);

        if (!settingsContainsKey(Key_device_setting_orientation_force_reverse_portrait_mode))
            setOrientationForceReversePortraitMode(false, false);

        // One save after all four checks, because every setter above was passed false for save.
        saveChanges();
    }
    protected void assignedValuesFromStorageDone () { }

    // Getter & Setter
    public boolean getOrientationForceLandscapeMode (boolean defaultValue) { return getSettingBool(Key_device_setting_orientation_force_landscape_mode,defaultValue); }
    public void setOrientationForceLandscapeMode (boolean value, boolean save) { setSettingBool(Key_device_setting_orientation_force_landscape_mode, value, save); }

    public boolean getOrientationForcePortraitMode (boolean defaultValue) { return getSettingBool(Key_device_setting_orientation_force_portrait_mode,defaultValue); }
    public void setOrientationForcePortraitMode (boolean value, boolean save) { setSettingBool(Key_device_setting_orientation_force_portrait_mode, value, save); }

    public boolean getOrientationForceReverseLandscapeMode (boolean defaultValue) {  return getSettingBool(Key_device_setting_orientation_force_reverse_landscape_mode,defaultValue); }
    public void setOrientationForceReverseLandscapeMode (boolean value, boolean save) { setSettingBool(Key_device_setting_orientation_force_reverse_landscape_mode, value, save); }

    public boolean getOrientationForceReversePortraitMode (boolean defaultValue) { return getSettingBool(Key_device_setting_orientation_force_reverse_portrait_mode,defaultValue); }
    public void setOrientationForceReversePortraitMode (boolean value, boolean save) { setSettingBool(Key_device_setting_orientation_force_reverse_portrait_mode, value, save); }

    public static void MoveSettingsToOwnFileFromLegacyFile( Context ctx) {
        DeviceSettingsScreen legacyDevSettings = new DeviceSettingsScreen(ctx, "device.settings" );
        DeviceSettingsScreen screenSettings = new DeviceSettingsScreen(ctx,settings_file_name);

        // Only the landscape and portrait flags are copied; the two reverse flags are not read
        // from the legacy file. A portrait flag missing from the legacy file is copied as false,
        // not as the true default used in assignStoredValuesOrDefaultValues.
        screenSettings.setOrientationForceLandscapeMode(legacyDevSettings.getOrientationForceLandscapeMode(false), false);
        screenSettings.setOrientationForcePortraitMode(legacyDevSettings.getOrientationForcePortraitMode(false), false);
        screenSettings.saveChanges();
    }
}
