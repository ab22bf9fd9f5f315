/*
 * Keeps the grid's action-on-tap switch in its own settings file, with true as the value when none
 * is stored. The public constructor opens that file. The private one opens any named file, which
 * lets the static move read the legacy device file and copy the switch across.
 */
package e.client.config;

import android.content.Context;

/**
 * Grid "action on tap" switch, stored in "device_grid.settings".
 */
public class DeviceSettingsGrid extends BaseSettings {

    private static String settings_file_name = BaseSettings.FileNames.device_grid.name() + ".settings";

    private static String Key_device_setting_action_on_tap = "preferences_action_on_tap_value";

    public DeviceSettingsGrid(Context ctx) {
        this(ctx, settings_file_name);
    }

    private DeviceSettingsGrid(Context ctx, String setting_file_name) { super(ctx, setting_file_name); }

    @Override
    protected void assignStoredValuesOrDefaultValues () {
        // Only an absent key gets the default, so a stored false survives. Save is false here, and
        // the single saveChanges below does the write.
        if (!settingsContainsKey(Key_device_setting_action_on_tap))
            setGridActionOnTap(true, false);

        saveChanges(); // save changes
    }
    protected void assignedValuesFromStorageDone () { }

    // Getter & Setter
    public boolean getGridActionOnTap (boolean defaultValue) { return getSettingBool(Key_device_setting_action_on_tap, defaultValue); }
    public void setGridActionOnTap (boolean value, boolean save) { setSettingBool(Key_device_setting_action_on_tap, value, save); }

    public static void MoveSettingsToOwnFileFromLegacyFile(Context ctx) {
        DeviceSettingsGrid legacyDevSettings = new DeviceSettingsGrid(ctx, BaseSettings.DeviceSettingsLegacyFileName);
        DeviceSettingsGrid gridSettings = new DeviceSettingsGrid(ctx, settings_file_name);

        // If the legacy file lacks the key, true is copied, which matches what a fresh file would
        // get.
        gridSettings.setGridActionOnTap(legacyDevSettings.getGridActionOnTap(true), false);
        gridSettings.saveChanges();
    }
}
