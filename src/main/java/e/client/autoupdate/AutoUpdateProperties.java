/*
 * Keeps two auto-update values, an APK file hash and an APK client version, in an XML properties
 * file named autoupdateinfo.xml inside the directory passed to the constructor. Each read reloads
 * the file before looking up a key, and each write stores the whole map back at once. I/O and
 * parse errors are logged and rethrown, so they reach the caller.
 */
package e.client.autoupdate;

import e.client.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

public class AutoUpdateProperties {
    private static final String TAG = "AutoUpdate";


    public static final String AUTOUPDATE_PROPERTIES_FILENAME = "autoupdateinfo.xml";

    public static final String APK_FILE_HASH = "apkFileHash";
    public static final String APK_FILE_CLIENT_VERSION = "apkFileClientVersion";

    private java.util.Properties mProperties = new java.util.Properties();
    private String mFilePath;

    public AutoUpdateProperties(String directoryPath) throws Exception {
        this.mFilePath = directoryPath + File.separator + AUTOUPDATE_PROPERTIES_FILENAME;

        // Loading here means an existing file that cannot be read makes construction throw; a
        // missing file is not an error.
        this.loadProperties();

    }

    // Loads properties from a file
    private void loadProperties() throws Exception {
        File file = new File(this.mFilePath);
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);

                try {
                    // loadFromXML adds entries to the map without clearing it, so keys held in
                    // memory but absent from the file survive a reload.
                    this.mProperties.loadFromXML(fis);
                } finally {
                    fis.close();
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Error in loadProperties. Will not be able to store or fetch values. Default values will be used.", e);
                throw e;
            } catch (InvalidPropertiesFormatException e) {
                Log.e(TAG, "Error in loadProperties. Will not be able to store or fetch values. Default values will be used.", e);
                throw e;
            } catch (IOException e) {
                Log.e(TAG, "Error in loadProperties. Will not be able to store or fetch values. Default values will be used.", e);
                throw e;
            }
        } else {
            //Use default values
            this.assignStoredValuesOrDefaultValues();
        }
    }

    // Persists the properties to disk (XML)
    private void storeProperties() throws Exception {
        try {
            File file = new File(this.mFilePath);
            if (!file.exists()) {
                //IOException is only thrown if the file can not be created. If it does exist, then the file won't be created and no error will be thrown.
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    Log.e(TAG, "Error in storeProperties. Error creating new AutoUpdate properties file: " + this.mFilePath, e);
                    throw e;
                }
            }
            // FileOutputStream truncates an existing file; storeToXML then writes the full map
            // with no comment header.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                this.mProperties.storeToXML(fos, null);
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error in storeProperties", e);
            throw e;
        } catch (IOException e) {
            Log.e(TAG, "Error in storeProperties", e);
            throw e;
        }
    }

    // Resets the values already held in memory to their defaults when the properties file is missing
    private void assignStoredValuesOrDefaultValues() throws Exception {
        // On the first load the map is empty, so nothing happens and no file is written. If the
        // file vanishes after keys were loaded, each held key is blanked and setProperty writes
        // the file again with the empty value.
        if (this.mProperties.containsKey(APK_FILE_HASH)) {
            this.setProperty(APK_FILE_HASH, "");
        }

        if (this.mProperties.containsKey(APK_FILE_CLIENT_VERSION)) {
            this.setProperty(APK_FILE_CLIENT_VERSION, "");
        }
    }

    public String getProperty(String propertyName, String defaultValue) throws Exception {
        // Reloading before every read makes changes written to the file elsewhere visible, at the
        // cost of one parse per call; a load error propagates instead of yielding defaultValue.
        this.loadProperties();

        return this.mProperties.getProperty(propertyName, defaultValue);
    }

    public void setProperty(String propertyName, String propertyValue) throws Exception {
        this.mProperties.setProperty(propertyName, propertyValue);

        // The map is updated before the write, so if storing fails the new value stays in memory
        // but not on disk.
        this.storeProperties();
    }
}
