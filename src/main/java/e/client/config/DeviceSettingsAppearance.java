/*
 * Stores three appearance options in the device_appearance.settings file through BaseSettings.
 * These are the generic splash screen, the button bar forced to the bottom, and image quality.
 * When no settings file is found, the base class calls assignStoredValuesOrDefaultValues, which
 * stages defaults and writes them with saveChanges. Getters take the value to return when a key is
 * absent, and setters either write at once or stage until saveChanges.
 */
package e.client.config;

import android.content.Context;

public class DeviceSettingsAppearance extends BaseSettings {

  /**
   * Not assigned here; whatever it holds when an instance first finds no settings file is what
   * gets stored, which is zero unless it is set earlier.
   */
  public static int DefaultImageQuality;
  public static String settings_file_name;

  private static String Key_device_setting_appearance_use_force_button_bar_to_the_bottom = "preferences_appearance_use_force_button_bar_to_the_bottom";
  private static String Key_device_setting_appearance_image_quality = "preferences_appearance_image_quality";
  private static String Key_device_setting_appearance_use_generic_splash_screen = "preferences_appearance_use_generic_splash_screen";

  static {
    // Yields "device_appearance.settings", which the base class places in both the base folder and
    // its custom subfolder.
    settings_file_name = BaseSettings.FileNames.device_appearance.name() + BaseSettings.FileNameExtension;
  }

  public DeviceSettingsAppearance(Context pContext) {
    this(pContext, settings_file_name);
  }

  private DeviceSettingsAppearance(Context pContext, final String fileName) {
    super(pContext, fileName);
  }

  @Override
  protected void assignStoredValuesOrDefaultValues() {
    // This method is only reached when no file was loaded, so the key checks find nothing and
    // every default gets staged.
    if (!settingsContainsKey(Key_device_setting_appearance_use_generic_splash_screen)) {
      setUseGenericSplashScreen(false, false);
    }
    if (!settingsContainsKey(Key_device_setting_appearance_use_force_button_bar_to_the_bottom)) {
      setUseForceButtonBarToTheBottom(false, false);
    }
    if (!settingsContainsKey(Key_device_setting_appearance_image_quality)) {
      setImageQuality(DefaultImageQuality, false);
    }
    saveChanges();
  }

  @Override
  protected void assignedValuesFromStorageDone() {
  }



  public boolean getUseGenericSplashScreen(boolean pDefaultValue) {
    return getSettingBool(Key_device_setting_appearance_use_generic_splash_screen, pDefaultValue);
  }

  public void setUseGenericSplashScreen(boolean pValue, boolean isFinalUpdate) {
    setSettingBool(Key_device_setting_appearance_use_generic_splash_screen, pValue, isFinalUpdate);
  }

  
  
  
  
  public boolean getUseForceButtonBarToTheBottom(boolean pDefaultValue) {
    return getSettingBool(Key_device_setting_appearance_use_force_button_bar_to_the_bottom, pDefaultValue);
  }

  public void setUseForceButtonBarToTheBottom(boolean pValue, boolean isFinalUpdate) {
    setSettingBool(Key_device_setting_appearance_use_force_button_bar_to_the_bottom, pValue, isFinalUpdate);
  }

  
  
  
  
  public int getImageQuality(int pDefaultValue) {
    return getSettingInt(Key_device_setting_appearance_image_quality, pDefaultValue);
  }

  
  public void setImageQuality(int quality, boolean isFinalUpdate) {
    setSettingInt(Key_device_setting_appearance_image_quality, quality, isFinalUpdate);
  }
  
  
}
