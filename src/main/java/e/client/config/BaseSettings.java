package e.client.config;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import e.client.R;
import e.client.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

/*
 * Persists settings as Properties stored in XML files.
 * Settings are read from the custom folder if a file is present there, otherwise from the standard folder.
 */


public abstract class BaseSettings {
  /**
   * Shared file name that the MoveSettingsToOwnFileFromLegacyFile methods read from; each settings
   * group otherwise uses its own FileNames-based file.
   */
  public final static String DeviceSettingsLegacyFileName = "device.settings";
  protected static final String FileNameExtension = ".settings";
  
  private static final String TAG = "Settings";
  
  private static final String CustomFilesDir = "custom";


  
  private Properties mPreferencesForSave;
  private Properties mPreferences;
  private String mStandardFilePath;
  private String mCustomFilePath;
  protected Context mContext;

  
  // Settings are placed in the custom folder, if a file is present there.
  // Settings that are modified in the application will be saved in the custom folder.
  // When loading settings the app will load the custom settings, if they are available. otherwise it will load the standard settings.
  
  public BaseSettings(Context pContext, final String fileName) {
    mContext = pContext;
    // Both Properties objects must exist before loadSettings, because it calls the subclass hooks,
    // which stage values through setSetting. Those hooks run inside this constructor, before any
    // subclass instance field is initialized, so they may rely only on static fields.
    mPreferences = new Properties();
    mPreferencesForSave = new Properties();
    final String standardSettingsLocation = GetStandardSettingsLocation(mContext); // Get the location where it is assumed the settings will be located in case that there are no custom settings located in a place reserved for custom settings
    final String customSettingsLocation = GetCustomSettingsLocation(mContext);     // Build the definitive location inside the location reserved for custom settings

    // Created up front so storePreferences can create the custom file there; a failed mkdirs is
    // ignored and only surfaces later as a save error toast.
    createDirs(customSettingsLocation);                                            // If the custom folder doesn't exist, then create it
    mStandardFilePath = standardSettingsLocation + File.separator + fileName;      // Get the path to the device settings file.
    mCustomFilePath = customSettingsLocation + File.separator + fileName;          // Build the path to the device settings file, that is expected to be used to store custom settings
    loadSettings();
  }


  public static String GetStandardSettingsLocation(Context pContext) {
    return GetBaseSettingsLocation(pContext);
  }

  public static String GetCustomSettingsLocation(Context pContext) {
    return GetBaseSettingsLocation(pContext) + File.separator + CustomFilesDir;
  }

  /**
   * Standard settings live directly in this folder and custom ones in its custom subfolder. The
   * choice is made again on every call, so files written while external storage was mounted are
   * not found while it is not.
   */
  public static String GetBaseSettingsLocation(Context pContext) {
    if (isExternalStorageWritable()) {
      return pContext.getExternalFilesDir(null).toString();
    } else {
      return pContext.getFilesDir().toString();
    }
  }

  /* Checks if external storage is available for read and write */
  public static boolean isExternalStorageWritable() {
    // Only MEDIA_MOUNTED counts; a read-only mount is treated as not writable.
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      return true;
    }
    return false;
  }


  /**
   * Each constant name plus FileNameExtension is an on-disk file name, e.g. device_grid gives
   * device_grid.settings; renaming a constant orphans the file already stored under the old name.
   */
  protected enum FileNames {
    device_autoupdate,
    device_connection,
    device_grid, 
    device_screen, 
    device_sounds, 
    device_logging,
    device_regional,
    device_scanner_motorola,
    device_scanner_honeywell,
    device_scanner_zebra,
    device_scanner_use,
    device_scanner_wedge,
    device_scanner_valtalor,
    terminal,
    device_functionkeys,
    device_appearance,
    device_keyboard, 
    device_testing_latency,
    terminal_recent_users,
    general
  }

  /**
   * One entry per FileNames constant, in declaration order.
   */
  public static ArrayList<String> getFileNames() {
    ArrayList<String> result = new ArrayList<String>();
    for (FileNames fn : FileNames.values()) {
      result.add(fn + FileNameExtension);
    }
    return result;
  }
  
  
  private void createDirs(String pPath) {
    new File(pPath).mkdirs();
  }
  
  
  
  /**
   * The custom file wins outright: when it exists the standard file is not read at all, so values
   * are never merged across the two.
   */
  private void loadSettings() {
    File readFrom = new File(mCustomFilePath);
    if ( ! readFrom.exists()) {                  
      readFrom = new File(mStandardFilePath);
    }
    // Defaults are applied only when neither file exists; a file that lacks a key leaves it
    // absent, and getters then return the caller's default. On a read error neither hook runs.
    // loadFromXML adds to mPreferences without clearing it, so keys loaded earlier stay in memory
    // on reload.
    if (readFrom.exists()) {    // Do we have a device settings file? If there is one stored on the device, then load up values from there                                               
      FileInputStream fis = null;
      try {
        fis = new FileInputStream(readFrom);           // Open a stream to read from the file
        mPreferences.loadFromXML(fis);
        assignedValuesFromStorageDone();
      }
      catch(FileNotFoundException fnfe) {
        Log.e(TAG, "Error in loadSettings. Will not be able to store or fetch settings. Default values will be used.", fnfe);
        Toast.makeText(mContext, mContext.getString(R.string.error_loading_settings), Toast.LENGTH_LONG).show();
      } catch (InvalidPropertiesFormatException e) {
        Log.e(TAG, "Error in loadSettings. Will not be able to store or fetch settings. Default values will be used.", e);
        Toast.makeText(mContext, mContext.getString(R.string.error_loading_settings), Toast.LENGTH_LONG).show();
      } catch (IOException e) {
        Log.e(TAG, "Error in loadSettings. Will not be able to store or fetch settings. Default values will be used.", e);
        Toast.makeText(mContext, mContext.getString(R.string.error_loading_settings), Toast.LENGTH_LONG).show();
      } finally {
        if (fis != null) {
          try {
            fis.close();
          } catch (IOException e) {
            Log.e(TAG, "Error closing settings file in loadSettings.", e);
          }
        }
      }
    }
    else {
      // Assign values for settings which doesn't have value assigned
      assignStoredValuesOrDefaultValues();
    }
  }
  
  
  protected abstract void assignStoredValuesOrDefaultValues();
  
  protected abstract void assignedValuesFromStorageDone();

  
  /**
   * Only the custom file is deleted and in-memory values are not cleared; a later load reads the
   * standard file if one exists.
   */
  public void reset() {                                                                       // Deletes the custom settings file
    (new File(mCustomFilePath)).delete();
  }
  
  
  /**
   * Always targets the custom file, never the standard one, and replaces its whole content with
   * the given Properties. Failures are logged and shown as a toast, not thrown.
   */
  private void storePreferences(Properties pPreferences) {                                   // This method stores the Properties into the custom XML file.

    
    try {
      String storeTo = mCustomFilePath;
      File written = new File(storeTo); 
      if ( ! written.exists()) {
        try {
          written.createNewFile();
        } catch (IOException e) {
          Log.e(TAG, "Error in storePreferences. Error creating new settings file: " + storeTo, e);
          throw e;
        }
      }
      
      FileOutputStream fos = new FileOutputStream(written);
      try {
        pPreferences.storeToXML(fos, null); 
      } finally {
        fos.close();
      }
    } catch (FileNotFoundException e) {
      Log.e(TAG, "Error in storePreferences", e);
      Toast.makeText(mContext, mContext.getString(R.string.error_saving_settings), Toast.LENGTH_LONG).show();
    } catch (IOException e) {
      Log.e(TAG, "Error in storePreferences", e);
      Toast.makeText(mContext, mContext.getString(R.string.error_saving_settings), Toast.LENGTH_LONG).show();
    }
  }


  /**
   * Applies staged values from mPreferencesForSave over the loaded ones. Example: loaded {a=1},
   * staged {a=1, b=2} writes {a=1, b=2} because b is new; staged {a=1} alone writes nothing. The
   * staged set is never cleared, so every later call compares it again.
   */
  public void saveChanges() {
    Properties outputProperties = new Properties();
    outputProperties.putAll(mPreferences);

    boolean differencesFound = false;
    Enumeration<Object> keys = mPreferencesForSave.keys();
    while (keys.hasMoreElements()) {
      Object key = keys.nextElement();
      // If we have a change in value for this property, then change the original value
      if ( ! mPreferencesForSave.get(key).equals(mPreferences.get(key))) {
        differencesFound = true;
        outputProperties.setProperty(key.toString(), mPreferencesForSave.get(key).toString());
      }
    }
    
    if (differencesFound) {
      storePreferences(outputProperties);
      // Reload so the getters see the written values; once the write succeeded the custom file
      // exists, so this takes the storage branch and calls assignedValuesFromStorageDone.
      loadSettings();
    }
  }
  
  
  
  
  
  protected boolean settingsContainsKey(String pKey) {
    return mPreferences.containsKey(pKey);
  }
  
  
  /**
   * Reads loaded or final values only; values staged with isFinalUpdate false are not visible here
   * until saveChanges.
   */
  protected String getSetting(String pName, String pValueIfNotFound) {
    return mPreferences.getProperty(pName, pValueIfNotFound);
  }

  
  /**
   * true writes all of mPreferences to the custom file at once, which also copies values that came
   * from the standard file; values still staged are not included. false only stages the value for
   * saveChanges.
   */
  protected void setSetting(String pName, String pValue, boolean isFinalUpdate) {
    if (isFinalUpdate) {
      mPreferences.setProperty(pName, pValue);                                                
      storePreferences(mPreferences);                                                // Write the entire Settings object to disk
    }
    else {
      mPreferencesForSave.setProperty(pName, pValue);
    }
  }
  
  
  
  
  
  
  /**
   * Anything other than a case-insensitive "true" reads as false, even when the default is true;
   * the default applies only when the key is absent.
   */
  protected boolean getSettingBool(String pName, boolean pValueIfNotFound) {
    String result = getSetting(pName, String.valueOf(pValueIfNotFound));
    return Boolean.parseBoolean(result);
  }

  
  
  protected void setSettingBool(String pName, boolean pValue, boolean isFinalUpdate) {
    setSetting(pName, String.valueOf(pValue), isFinalUpdate);
  }

  
  
  
  
  
  
  /**
   * A stored value that is not a decimal int throws NumberFormatException; the default only covers
   * an absent key.
   */
  protected int getSettingInt(String pName, int pValueIfNotFound) {
    String result = getSetting(pName, String.valueOf(pValueIfNotFound));
    return Integer.parseInt(result);
  }

  
  
  protected void setSettingInt(String pName, int pValue, boolean isFinalUpdate) {
    setSetting(pName, String.valueOf(pValue), isFinalUpdate);
  }
  
  
  
  
  
  /**
   * As with getSettingInt, a non-numeric stored value throws NumberFormatException.
   */
  protected long getSettingLong(String pName, long pValueIfNotFound) {
    String result = getSetting(pName, String.valueOf(pValueIfNotFound));
    return Long.parseLong(result);
  }

  
  
  protected void setSettingLong(String pName, long pValue, boolean isFinalUpdate) {
    setSetting(pName, String.valueOf(pValue), isFinalUpdate);
  }
  
  
  
  /**
   * The copy goes to the standard path directly under GetBaseSettingsLocation, not the custom
   * folder. Any exception is logged and swallowed, so callers cannot tell whether the move
   * happened.
   */
  public static void MoveSettingsFromLegacyX2Location(Context pContext, String fileName) {
    // This method will change where client settings are stored.
    // Previously if external storage was present, then the file were stored in the location returned from Environment.getExternalStorageDirectory().toString() + "/X2"
    // Now the file is stored in the base settings location
    try {
      if ( ! isExternalStorageWritable()) {
        Log.i(TAG, "External storage is NOT writable.");
        return;
      }
      Log.i(TAG, "External storage is writable.");
      String legacyBaseLocation = Environment.getExternalStorageDirectory().toString() + File.separator + "X2";
      String legacySettingLocation = legacyBaseLocation + File.separator + fileName;
      Log.i(TAG, "Look for legacy file in the path: " + legacySettingLocation);
      File legacySettings = new File(legacySettingLocation);
      if (legacySettings.exists()) {
        Log.i(TAG, "Legacy file exists. Get its content.");
        FileInputStream fis = new FileInputStream(legacySettings);           // Open a stream to read from the file
        Properties oldProperties = new Properties();
        try {
          oldProperties.loadFromXML(fis);
        } finally {
          fis.close();
        }
        Log.i(TAG, "Save its content to the new location: " + legacySettingLocation);
        LegacyStorePreferences(oldProperties, GetBaseSettingsLocation(pContext) + File.separator + fileName);
        Log.i(TAG, "Delete the legacy file.");
        legacySettings.delete();
      }
    } catch (Exception e) {
      Log.e(TAG, "Error moving settings from legacy folder.", e);
    }
  }
  
  
  
  /**
   * Static counterpart of storePreferences for an arbitrary path; without a Context it only logs
   * failures, with no toast.
   */
  private static void LegacyStorePreferences(Properties pPreferences, String pPath) {                                   // This method stores the Properties into an XML file at the given path.
    try {
      String storeTo = pPath;
      File written = new File(storeTo); 
      if ( ! written.exists()) {
        try {
          written.createNewFile();
        } catch (IOException e) {
          Log.e(TAG, "Error in storePreferences. Error creating new settings file: " + storeTo, e);
          throw e;
        }
      }
      
      FileOutputStream fos = new FileOutputStream(written);
      try {
        pPreferences.storeToXML(fos, null); 
      } finally {
        fos.close();
      }
    } catch (FileNotFoundException e) {
      Log.e(TAG, "Error in storePreferences", e);
    } catch (IOException e) {
      Log.e(TAG, "Error in storePreferences", e);
    }
  }



  public static void RemoveLegacySettingsFolder() {
    // Removes the legacy X2 settings folder.

    try {
      String state = Environment.getExternalStorageState();
      if ( ! Environment.MEDIA_MOUNTED.equals(state)) {
        Log.i(TAG, "External storage is NOT writable.");
        return;
      }
      Log.i(TAG, "External storage is writable.");
      String legacyBaseLocation = Environment.getExternalStorageDirectory().toString() + File.separator + "X2";
      File legacySettingsFolder = new File(legacyBaseLocation);
      if (legacySettingsFolder.exists()) {
        Log.i(TAG, "Delete the legacy dir: " + legacySettingsFolder.getPath());
        DeleteRecursive(legacySettingsFolder);
      }
    } catch (Exception e) {
      Log.e(TAG, "Error removing legacy settings folder.", e);
    }
  }
  
  
  
  
  /**
   * Children are removed first because File.delete fails on a non-empty directory; a failed delete
   * is logged and the walk continues.
   */
  private static void DeleteRecursive(File pDir) {
    // Delete the specified directory and all directories and files inside it
    if (pDir.isDirectory()) {
      File[] files = pDir.listFiles();
      for (File file : files) {
        DeleteRecursive(file);
      }
    }
    if ( ! pDir.delete()) {
      Log.e(TAG, "Could not delete: " + pDir.getPath());
    }
  }
  
  

  /**
   * Deletes matching files at any depth but keeps every directory, including one whose name
   * matches.
   */
  private static void DeleteFileRecursive(File pDir, String pFileName) {
    File[] files = pDir.listFiles();
    for (File file : files) {
      if (file.isDirectory()) {
        DeleteFileRecursive(file, pFileName);
      }
      else {
        if (file.getName().equals(pFileName)) {
          if ( ! file.delete()) {
            Log.e(TAG, "Could not delete: " + file.getPath());
          }
        }
      }
    }
  }

  
  /**
   * Checks only the standard location; a copy in the custom subfolder is not considered.
   */
  public static boolean LegacyStorageFileExists(Context pContext, String fileName) {
    String baseLocation = GetBaseSettingsLocation(pContext) + File.separator + fileName;
    File file = new File(baseLocation);
    return file.exists();
  }


  
  public static void LegacyDeleteStorageFile(Context pContext, String fileName) {
    // Deletes every file with the given name below the base settings location

    String baseLocation = GetBaseSettingsLocation(pContext);
    // The custom folder lies below the base location, so this removes the custom copy of the file
    // as well as the standard one.
    DeleteFileRecursive(new File(baseLocation), fileName);
  }
  

}
