/*
 * Stores the read, connect and handshake timeouts and the heartbeat interval as integers in
 * device_connection.settings. The public static defaults are staged and saved when no settings
 * file exists. Getters fall back to the caller's value when a key is missing.
 * MoveSettingsToOwnFileFromLegacyFile carries two of these values over from the shared
 * device.settings file.
 */
package e.client.config;

import android.content.Context;

public class DeviceSettingsConnection extends BaseSettings {

  // Timeouts of communication between the client and the server
  public static int DefaultReadTimeout = 60000;
  /**
   * These fields are read when defaults are seeded and during the legacy move, so a change made
   * before the first instance is built is what gets stored.
   */
  public static int DefaultConnectTimeout = 15000;       
  public static int DefaultHandshakeTimeout = 300000;
  public static int DefaultHeartbeatInterval = 0;
  
  private static String Key_device_setting_read_timeout_setting_name = "preferences_read_timeout";
  private static String Key_device_setting_handshake_timeout_setting_name = "preferences_handshake_timeout";
  private static String Key_device_setting_connect_timeout_setting_name = "preferences_connect_timeout";
  private static String Key_device_setting_heartbeat_interval_setting_name = "preferences_heartbeat_interval";
  
  

  private static String settings_file_name;

  static {
    // Resolves to "device_connection.settings" from the enum name plus the extension.
    settings_file_name = BaseSettings.FileNames.device_connection.name() + BaseSettings.FileNameExtension;
  }

  public DeviceSettingsConnection(Context pContext) {
    this(pContext, settings_file_name);
  }

  private DeviceSettingsConnection(Context pContext, final String fileName) {
    super(pContext, fileName);
  }

  @Override
  protected void assignStoredValuesOrDefaultValues() {
    // Each missing key is staged without writing; the single saveChanges below writes all four and
    // reloads them.
    if (!settingsContainsKey(Key_device_setting_read_timeout_setting_name)) {
      setReadTimeout(DefaultReadTimeout, false);
    }
    if (!settingsContainsKey(Key_device_setting_connect_timeout_setting_name)) {
      setConnectTimeout(DefaultConnectTimeout, false);
    }
    if (!settingsContainsKey(Key_device_setting_handshake_timeout_setting_name)) {
      setHandshakeTimeout(DefaultHandshakeTimeout, false);
    }
    if (!settingsContainsKey(Key_device_setting_heartbeat_interval_setting_name)) {
      setHeartbeatInterval(DefaultHeartbeatInterval, false);
    }
    saveChanges();
  }

  @Override
  protected void assignedValuesFromStorageDone() {
  }


  public int getReadTimeout(int pDefaultValue) {
    // A stored value that is not a valid int makes Integer.parseInt throw NumberFormatException
    // rather than returning pDefaultValue.
    return getSettingInt(Key_device_setting_read_timeout_setting_name, pDefaultValue);
  }
  
  
  
  /**
   * With isFinalUpdate true the whole set is written to the custom file at once; otherwise the
   * value waits in the staged set until saveChanges.
   */
  public void setReadTimeout(int pTimeout, boolean isFinalUpdate) {
    setSettingInt(Key_device_setting_read_timeout_setting_name, pTimeout, isFinalUpdate);
  }
  
  
  
  
  public int getConnectTimeout(int pDefaultValue) {
    return getSettingInt(Key_device_setting_connect_timeout_setting_name, pDefaultValue);
  }
  
  
  
  public void setConnectTimeout(int pTimeout, boolean isFinalUpdate) {
    setSettingInt(Key_device_setting_connect_timeout_setting_name, pTimeout, isFinalUpdate);
  }
  
  
  
  public int getHandshakeTimeout(int pDefaultValue) {
    return getSettingInt(Key_device_setting_handshake_timeout_setting_name, pDefaultValue);
  }
  
  
  
  public void setHandshakeTimeout(int pTimeout, boolean isFinalUpdate) {
    setSettingInt(Key_device_setting_handshake_timeout_setting_name, pTimeout, isFinalUpdate);
  }

  
  
  public int getHeartbeatInterval(int pDefaultValue) {
    return getSettingInt(Key_device_setting_heartbeat_interval_setting_name, pDefaultValue);
  }
  
  
  
  public void setHeartbeatInterval(int pTimeout, boolean isFinalUpdate) {
    setSettingInt(Key_device_setting_heartbeat_interval_setting_name, pTimeout, isFinalUpdate);
  }
  
  
  
  
  public static void MoveSettingsToOwnFileFromLegacyFile(Context pContext) {
  // Move only the read and connect timeouts from the legacy settings file (device.settings)
    
    DeviceSettingsConnection legacySettings = new DeviceSettingsConnection(pContext, BaseSettings.DeviceSettingsLegacyFileName);
    // If this file did not exist yet, its constructor has already seeded and saved all four
    // defaults, so handshake and heartbeat keep those.
    DeviceSettingsConnection newSettings = new DeviceSettingsConnection(pContext, DeviceSettingsConnection.settings_file_name);
    
    newSettings.setReadTimeout(legacySettings.getReadTimeout(DefaultReadTimeout), false);
    newSettings.setConnectTimeout(legacySettings.getConnectTimeout(DefaultConnectTimeout), false);
    // Writes only when a copied timeout differs from the value the new file already holds.
    newSettings.saveChanges();
  }


}
