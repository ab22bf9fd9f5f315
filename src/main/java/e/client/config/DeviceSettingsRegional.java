/*
 * Stores whether the user overrides the system's decimal and group separators, plus the two
 * separator strings used in that case, in their own settings file. When nothing is stored, the
 * override is off and both separators come from string resources read through the context. A
 * static move copies all three values from the legacy device file into this file. It uses the same
 * defaults for any value the legacy file lacks and writes them together.
 */
package e.client.config;

import android.content.Context;

import e.client.R;

/**
 * Decimal and group separator override, stored in "device_regional.settings".
 */
public class DeviceSettingsRegional extends BaseSettings {

    private static String settings_file_name = BaseSettings.FileNames.device_regional.name() + ".settings";

    private static String Key_device_setting_decimal_separator_override_system_default = "preferences_decimal_separator_override_system_default";
    private static String Key_device_setting_decimal_separator_value = "preferences_decimal_separator_value";
    private static String Key_device_setting_group_separator_value = "preferences_group_separator_value";

    public DeviceSettingsRegional(Context ctx) {
        this(ctx, settings_file_name);
    }

    private DeviceSettingsRegional(Context ctx, String setting_file_name) { super(ctx, setting_file_name); }

    @Override
    protected void assignStoredValuesOrDefaultValues () {
        // Each of the three keys gets its default on its own, so an existing value is kept, even
        // an empty separator string.
        if (!settingsContainsKey(Key_device_setting_decimal_separator_override_system_default))
            setOverrideDecimalAndGroupSeparator(false, false);

        if (!settingsContainsKey(Key_device_setting_decimal_separator_value))
            setDecimalSeparator(mContext.getString(R.string.preferences_decimal_separator_defaultvalue), false);

        if (!settingsContainsKey(Key_device_setting_group_separator_value))
            setGroupSeparator(mContext.getString(R.string.preferences_group_separator_defaultvalue), false);

        saveChanges(); // save changes
    }
    protected void assignedValuesFromStorageDone () { }

    // Getter & Setter
    public boolean getOverrideDecimalAndGroupSeparator (boolean defaultValue) { return getSettingBool(Key_device_setting_decimal_separator_override_system_default, defaultValue); }
    public void setOverrideDecimalAndGroupSeparator (boolean value, boolean save) { setSettingBool(Key_device_setting_decimal_separator_override_system_default, value, save); }

    public String getDecimalSeparator (String defaultValue) { return getSetting(Key_device_setting_decimal_separator_value, defaultValue); }
    public void setDecimalSeparator (String value, boolean save) { setSetting(Key_device_setting_decimal_separator_value, value, save); }

    public String getGroupSeparator (String defaultValue) { return getSetting(Key_device_setting_group_separator_value, defaultValue); }
    public void setGroupSeparator (String value, boolean save) { setSetting(Key_device_setting_group_separator_value, value, save); }

    public static void MoveSettingsToOwnFileFromLegacyFile(Context ctx) {
        DeviceSettingsRegional legacyDevSettings = new DeviceSettingsRegional(ctx, BaseSettings.DeviceSettingsLegacyFileName);
        DeviceSettingsRegional regionalSettings = new DeviceSettingsRegional(ctx, settings_file_name);

        // Each value falls back to the same default as a fresh file, so a key missing from the
        // legacy file gives the same result as a new install. The one saveChanges call writes all
        // three.
        regionalSettings.setOverrideDecimalAndGroupSeparator(legacyDevSettings.getOverrideDecimalAndGroupSeparator(false), false);
        regionalSettings.setDecimalSeparator(legacyDevSettings.getDecimalSeparator(ctx.getString(R.string.preferences_decimal_separator_defaultvalue)), false);
        regionalSettings.setGroupSeparator(legacyDevSettings.getGroupSeparator(ctx.getString(R.string.preferences_group_separator_defaultvalue)), false);
        regionalSettings.saveChanges();
    }
}
