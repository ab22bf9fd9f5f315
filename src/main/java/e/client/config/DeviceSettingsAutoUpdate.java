/*
 * Stores whether auto update is enabled and the update profile name in device_autoupdate.settings,
 * seeding true and "Android.default" when no settings file exists.
 * MoveSettingsToOwnFileFromLegacyFile opens a second instance on the shared device.settings file
 * and copies both values into this file.
 */
package e.client.config;

import android.content.Context;

public class DeviceSettingsAutoUpdate extends BaseSettings {
  public static String settings_file_name;

  private static String Key_device_setting_autoupdate_enabled = "preferences_autoupdate_enabled";
  private static String Key_device_setting_autoupdate_profile = "preferences_autoupdate_profile";

  static {
    settings_file_name = BaseSettings.FileNames.device_autoupdate.name() + BaseSettings.FileNameExtension;
  }

  public DeviceSettingsAutoUpdate(Context pContext) {
    this(pContext, settings_file_name);
  }

  private DeviceSettingsAutoUpdate(Context pContext, final String fileName) {
    super(pContext, fileName);
  }

  @Override
  protected void assignStoredValuesOrDefaultValues() {
    if (!settingsContainsKey(Key_device_setting_autoupdate_enabled)) {
      setAutoUpdateEnabled(true, false);
    }
    if (!settingsContainsKey(Key_device_setting_autoupdate_profile)) {
      setAutoUpdateProfile("Android.default", false);
    }
    saveChanges();
  }

  @Override
  protected void assignedValuesFromStorageDone() {
  }



  public boolean getAutoUpdateEnabled(boolean pDefaultValue) {
    return getSettingBool(Key_device_setting_autoupdate_enabled, pDefaultValue);
  }

  public void setAutoUpdateEnabled(boolean pValue, boolean isFinalUpdate) {
    setSettingBool(Key_device_setting_autoupdate_enabled, pValue, isFinalUpdate);
  }

  
  public String getAutoUpdateProfile(String pDefaultValue) {
    return getSetting(Key_device_setting_autoupdate_profile, pDefaultValue);
  }

  public void setAutoUpdateProfile(String pValue, boolean isFinalUpdate) {
    setSetting(Key_device_setting_autoupdate_profile, pValue, isFinalUpdate);
  }

  
  
  
  
  
  
  
  
  public static void MoveSettingsToOwnFileFromLegacyFile(Context pContext) {
    // Reads device.settings from the custom folder or else the base folder; if neither exists,
    // this instance seeds its own defaults and saves them to custom/device.settings.
    DeviceSettingsAutoUpdate legacySettings = new DeviceSettingsAutoUpdate(pContext, BaseSettings.DeviceSettingsLegacyFileName);
    DeviceSettingsAutoUpdate newSettings = new DeviceSettingsAutoUpdate(pContext, DeviceSettingsAutoUpdate.settings_file_name);
    
    // The false fallback applies only when the legacy set lacks the key.
    newSettings.setAutoUpdateEnabled(legacySettings.getAutoUpdateEnabled(false), false);
    newSettings.setAutoUpdateProfile(legacySettings.getAutoUpdateProfile("Android.default"), false);
    
    // Staged values are compared with what the new file already holds, so the file is only
    // rewritten when a copied value differs.
    newSettings.saveChanges();
  }


  
}
