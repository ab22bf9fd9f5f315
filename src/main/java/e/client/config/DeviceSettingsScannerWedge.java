/*
 * Stores whether the wedge scanner is used, plus its prefix and suffix strings, in a settings file
 * of its own, using the BaseSettings get and set helpers. assignStoredValuesOrDefaultValues fills
 * in only the keys that are not yet present and then saves once, so values already stored are
 * kept. MoveSettingsToOwnFileFromLegacyFile copies the three values from the shared
 * "device.settings" file into this class's file.
 */
package e.client.config;

import android.content.Context;

import e.client.R;

public class DeviceSettingsScannerWedge extends BaseSettings {

    /**
     * The file name is the enum constant's name plus ".settings". The public constructor always
     * uses it, while the private constructor lets the migration open a different file.
     */
    private static String settings_file_name = BaseSettings.FileNames.device_scanner_wedge.name() + ".settings";

    private static String Key_device_setting_Wedge_scanner_use_value = "preferences_Wedge_scanner_value";
    private static String Key_device_setting_wedge_scanner_prefix_value = "preferences_wedge_prefix_value";
    private static String Key_device_setting_wedge_scanner_suffix_value = "preferences_wedge_suffix_value";

    public DeviceSettingsScannerWedge(Context ctx) {
        this(ctx, settings_file_name);
    }

    private DeviceSettingsScannerWedge(Context ctx, String setting_file_name) { super(ctx, setting_file_name); }

    @Override
    protected void assignStoredValuesOrDefaultValues () {

        // Each default is written with save set to false, so the single saveChanges call below
        // writes all of them together.
        if (!settingsContainsKey(Key_device_setting_Wedge_scanner_use_value))
            setUseWedgeScanner(false, false);

        if (!settingsContainsKey(Key_device_setting_wedge_scanner_prefix_value))
            setWedgePrefix( mContext.getString(R.string.preferences_wedge_prefix_defaultvalue), false);

        if (!settingsContainsKey(Key_device_setting_wedge_scanner_suffix_value))
            setWedgeSuffix( mContext.getString(R.string.preferences_wedge_suffix_defaultvalue), false);

        // save changes
        saveChanges();
    }

    protected void assignedValuesFromStorageDone () { }

    public boolean getUseWedgeScanner (boolean defaultValue ) {
        return getSettingBool(Key_device_setting_Wedge_scanner_use_value, defaultValue);
    }

    public void setUseWedgeScanner (boolean value, boolean save ) {
        setSettingBool( Key_device_setting_Wedge_scanner_use_value, value, save);
    }

    public String getWedgePrefix (String defaultValue ) {
        return getSetting(Key_device_setting_wedge_scanner_prefix_value,defaultValue);
    }

    public void setWedgePrefix (String value, boolean save ) {
        setSetting( Key_device_setting_wedge_scanner_prefix_value, value, save);
    }

    public String getWedgeSuffix (String defaultValue ) {
        return getSetting(Key_device_setting_wedge_scanner_suffix_value,defaultValue);
    }

    public void setWedgeSuffix (String value, boolean save ) {
        setSetting( Key_device_setting_wedge_scanner_suffix_value, value, save);
    }

    public static void MoveSettingsToOwnFileFromLegacyFile(Context ctx) {
        // Reads the legacy shared file through the private constructor. Any value missing there
        // falls back to the same defaults that assignStoredValuesOrDefaultValues uses.
        DeviceSettingsScannerWedge legacyDevSettings = new DeviceSettingsScannerWedge(ctx, "device.settings" );
        DeviceSettingsScannerWedge scannerWedgeSettings = new DeviceSettingsScannerWedge(ctx,settings_file_name);

        scannerWedgeSettings.setUseWedgeScanner(legacyDevSettings.getUseWedgeScanner(false), false);
        scannerWedgeSettings.setWedgePrefix(legacyDevSettings.getWedgePrefix(ctx.getString(R.string.preferences_wedge_prefix_defaultvalue)), false);
        scannerWedgeSettings.setWedgeSuffix(legacyDevSettings.getWedgeSuffix(ctx.getString(R.string.preferences_wedge_suffix_defaultvalue)), false);

        // The three values copied above were set with save false, so this one call writes them all
        // to the new file.
        scannerWedgeSettings.saveChanges();
    }
}
