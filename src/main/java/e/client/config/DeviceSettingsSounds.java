/*
 * Stores two switches, one for success sounds and one for failure sounds, in a settings file of
 * its own; both default to true when missing. The migration method copies them from the shared
 * "device.settings" file and also treats missing legacy values as true.
 */
package e.client.config;

import android.content.Context;

public class DeviceSettingsSounds extends BaseSettings {

    private static String settings_file_name = BaseSettings.FileNames.device_sounds.name() + ".settings";

    private static String Key_device_setting_sounds_success = "preferences_sounds_success";
    private static String Key_device_setting_sounds_failure = "preferences_sounds_failure";

    public DeviceSettingsSounds(Context ctx) {
        this(ctx, settings_file_name);
    }

    private DeviceSettingsSounds(Context ctx, String setting_file_name) { super(ctx, setting_file_name); }

    @Override
    protected void assignStoredValuesOrDefaultValues () {

        // Defaults are set only for keys that are absent, with save false, and the saveChanges
        // call below writes them in one go.
        if (!settingsContainsKey(Key_device_setting_sounds_success))
            setEnableSoundSuccess(true, false);

        if (!settingsContainsKey(Key_device_setting_sounds_failure))
            setEnableSoundFailure(true, false);

        // save changes
        saveChanges();
    }
    protected void assignedValuesFromStorageDone () { }

    // Getter & Setter
    public boolean getEnableSoundSuccess (boolean defaultValue) {
        return getSettingBool(Key_device_setting_sounds_success, defaultValue);
    }
    public void setEnableSoundSuccess (boolean value, boolean save ) {
        setSettingBool(Key_device_setting_sounds_success, value, save);
    }

    public boolean getEnableSoundFailure (boolean defaultValue) {
        return getSettingBool(Key_device_setting_sounds_failure, defaultValue);
    }
    public void setEnableSoundFailure (boolean value, boolean save) {
        setSettingBool(Key_device_setting_sounds_failure, value, save);
    }

    public static void MoveSettingsToOwnFileFromLegacyFile(Context ctx) {
        DeviceSettingsSounds legacyDevSettings = new DeviceSettingsSounds(ctx, "device.settings" );
        DeviceSettingsSounds soundSettings = new DeviceSettingsSounds(ctx,settings_file_name);

        // Passing true as the fallback matches the defaults above, so a legacy file without these
        // keys leaves both sounds enabled in the new file.
        soundSettings.setEnableSoundSuccess(legacyDevSettings.getEnableSoundSuccess(true), false);
        soundSettings.setEnableSoundFailure(legacyDevSettings.getEnableSoundFailure(true), false);
        soundSettings.saveChanges();
     }
}
