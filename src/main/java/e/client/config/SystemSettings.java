/*
 * Keeps per-system settings files in a system_settings folder under two roots, a standard one and
 * a custom one, both created on construction. Reads walk each folder recursively, read every file
 * and turn those whose names contain .awc or .astro into Extend or Astro settings objects; the two
 * lists are then merged so a custom file hides a standard file of the same name. Writes, deletes
 * and the move from the legacy X2 folder on external storage work on single files. File errors are
 * logged and, for reads and writes, also shown as a long toast.
 */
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
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.InvalidPropertiesFormatException;

public class SystemSettings
{
	/**
	 * Folder name appended to every root, including the legacy and base locations used by the
	 * move.
	 */
	public static final String settings_folder_name  					= "system_settings";
	/**
	 * Matched with contains, not as a suffix, in getSystem.
	 */
	public static final String settings_file_extension					= ".awc";
	protected Context mContext;	
	private String mCustomDirFilePath;
	private String mStandardDirFilePath;
	
	private static final String TAG = "SystemSettings";
	
	public SystemSettings(Context context)
	{	
		mContext = context;
		
		// Both folders are created here, so later reads normally find them present.
		String customDirPath = BaseSettings.GetCustomSettingsLocation(mContext);
		mCustomDirFilePath = customDirPath + File.separator + settings_folder_name;
		createDirs(mCustomDirFilePath);
		
		String standardDirPath = BaseSettings.GetStandardSettingsLocation(mContext);
		mStandardDirFilePath = standardDirPath + File.separator + settings_folder_name;
		createDirs(mStandardDirFilePath);
	}

	/**
	 * If the custom settings folder has no systems, copy the systems from the standard settings folder into it.
	 */
	@SuppressWarnings("unused")
	private void initDirs()
	{
		ArrayList<SystemSetting> standardSystems = getSystems(null, mStandardDirFilePath);
		ArrayList<SystemSetting> customSystems = getSystems(null, mCustomDirFilePath);
		
		boolean saveSystem;
		if (customSystems == null || customSystems.size() == 0)
		{
			if (standardSystems != null)
			{
				for (SystemSetting standardSystem : standardSystems)
				{
					saveSystem = true;
					if (customSystems != null)
					{
						//Set the save to false if the system setting standard setting exists in the custom settings folder.
						for (SystemSetting customSystem : customSystems)
						{
							if(customSystem.getFileName().equals(standardSystem.getFileName()))
							{
								saveSystem = false;
								break;
							}
						}
					}
						
					if (saveSystem)
					{						
						// The copy keeps the standard file name, so mergeSystems would later
						// prefer it over the standard original.
						String customFullFilePath = mCustomDirFilePath + File.separator + standardSystem.getFileName();
						saveSystemToFile(new SystemSetting(customFullFilePath, standardSystem.getFileContent(), standardSystem.getFileName(), standardSystem.getSystemType()));
					}
				}
			}			
		}
	}

	private void createDirs(String filePath)
	{
		// mkdirs also creates any missing parent folders.
		if (!filePathExist(filePath))
		{
			if (!filePathExist(filePath))
			{
				File dirPath = new File(filePath);
				dirPath.mkdirs();
			}
		} 
	}

	private boolean filePathExist(String filePath)
	{
		File file = new File(filePath);
		return file.exists();
	}

	private void getSystemsInDir(File dir, ArrayList<SystemSetting> systems, boolean recurseSubDirectories) 
	{		
        // listFiles gives null for a non-directory or an I/O error, and its order is not defined,
        // so the result order follows the file system.
        File entries[] = dir.listFiles();
        if (entries != null) 
        {
            for (int i = 0; i < entries.length; i++) 
            {
            	if (entries[i].isDirectory() && recurseSubDirectories)
            	{
            		getSystemsInDir(entries[i], systems, recurseSubDirectories);
            	}
            	else
            	{
            		// With a null default, a file that disappears before getSystem checks it is
            		// skipped as well.
            		SystemSetting setting = getSystem(entries[i].getAbsolutePath(), null);
            		// files that are not system settings are skipped
            		if (setting != null)
            		{
            			systems.add(setting);
            		}
            	}
            }
        }
     
	}


	private String getFileContent(String filePath) 
	{
		StringBuffer stringBuilder = new StringBuffer("");
		
		try 
		{
			FileInputStream fis = new FileInputStream(filePath);
			// Reads with the platform default charset in 1024-char chunks.
			InputStreamReader reader = new InputStreamReader(fis);
	 
			int read = 0;
			char[] chars = new char[1024];
	 
			try
			{
				while ((read = reader.read(chars)) != -1) {
					stringBuilder.append(chars, 0, read);
				}
			}
			finally
			{
				reader.close();
			}
			
		} 
		catch (FileNotFoundException e) 
		{
			// All three catches behave alike: log, show a toast, and return whatever was read so
			// far, possibly an empty string.
			Log.e(TAG, "Error in getFileContent", e);
			Toast.makeText(mContext, mContext.getString(R.string.error_loading_settings), Toast.LENGTH_LONG).show();
		} 
		catch (InvalidPropertiesFormatException e) 
		{
			Log.e(TAG, "Error in getFileContent", e);
			Toast.makeText(mContext, mContext.getString(R.string.error_loading_settings), Toast.LENGTH_LONG).show();
		} 
		catch (IOException e) 
		{
			Log.e(TAG, "Error in getFileContent", e);
			Toast.makeText(mContext, mContext.getString(R.string.error_loading_settings), Toast.LENGTH_LONG).show();
		}
		
		return String.valueOf(stringBuilder);
	}

	/**
	 * 
	 * @return systems coming from the standard directory and any custom directory
	 */
	public ArrayList<SystemSetting> getSystems(ArrayList<SystemSetting> systems)
	{
		// A missing folder yields the passed-in list instead of a fresh one; both folders are
		// normally present because the constructor creates them.
		ArrayList<SystemSetting> standardSettings = getSystems(systems, mStandardDirFilePath);
		ArrayList<SystemSetting> customSettings = getSystems(systems, mCustomDirFilePath);
		
		return mergeSystems(standardSettings, customSettings);
	}
	
	/**
	 * Custom entries come first and always survive; a standard entry is added only when no custom
	 * entry has the same file name. Example: custom [a.awc], standard [a.awc, b.astro] gives
	 * [custom a.awc, standard b.astro]. Names are compared exactly, ignoring which subfolder each
	 * file came from.
	 */
	private ArrayList<SystemSetting> mergeSystems(ArrayList<SystemSetting> standardSystems, ArrayList<SystemSetting> customSystems)
	{
		boolean addSystem;
		ArrayList<SystemSetting> combinedSystems = new ArrayList<SystemSetting>();
		combinedSystems.addAll(customSystems);
		
		for (SystemSetting systemSetting : standardSystems)
		{
			addSystem = true;
			for (SystemSetting customSystemSetting : customSystems)
			{
				if(customSystemSetting.getFileName().equals(systemSetting.getFileName()))
				{
					addSystem = false;
				}
			}
			
			if (addSystem)
			{
				combinedSystems.add(systemSetting);
			}
		}
		
		return combinedSystems;
	}
	
	/**
	 * 
	 * @return systems from the input directory.  Can be the standard settings directory or a custom directory path.
	 */
	private ArrayList<SystemSetting> getSystems(ArrayList<SystemSetting> systems, String directoryPath)
	{
		File f = new File(directoryPath);
		
		if (f.exists()) 
		{
			// Recursion is on, so files in subfolders are included.
			systems = new ArrayList<SystemSetting>();
			
			getSystemsInDir(f, systems, true);
		}
		return systems;
	}

	public SystemSetting getSystem(String filePath, SystemSetting defaultSetting)
	{
		// The default is returned only when the file does not exist; an existing file with neither
		// marker yields null.
		SystemSetting systemSetting = defaultSetting;

		File file = new File(filePath);

		if (file.exists()) 
		{
			String path = file.getAbsolutePath();
			// Content is read before the name is checked, so every existing file is read in full,
			// even ones then discarded.
			String content = getFileContent(file.getAbsolutePath());
			String fileName = file.getName();
			
			// .awc is tested first, so "x.astro.awc" becomes Extend, and "site.awc.bak" also
			// counts as Extend because contains matches anywhere.
			if (fileName.contains(settings_file_extension))
			{
				systemSetting = new ExtendSystemSetting(path, content, fileName);
			}
			else if (fileName.contains(".astro"))
			{
				systemSetting = new AstroSystemSetting(path, content, fileName);
			}
			else
			{
				systemSetting = null;
			}
		}
			
		return systemSetting;
	}



	public void saveSystemToFile(SystemSetting system)
	{
		try
		{
			File file = new File(system.getFilePath());
			
			// createNewFile needs the parent folder to exist; its IOException is logged here and
			// rethrown to the outer catch, which logs again and shows the save-error toast.
			if(!file.exists())
			{
				try 
				{
					file.createNewFile();
				} 
				catch (IOException e) 
				{
					Log.e(TAG, "Error in saveSystemToFile. Error creating new settings file: " + system.getFilePath(), e);
					throw e;
				}
			}
			
			// Opening the stream truncates any existing content, so the file is fully replaced.
			FileOutputStream outputStream = new FileOutputStream(file);
			
			// Writes with the platform default charset, matching how getFileContent reads.
			OutputStreamWriter writer = new OutputStreamWriter(outputStream);
			

			try
			{
				writer.write(system.getFileContent());
			}
			finally
			{
				writer.close();
			}
			
		}
		catch (FileNotFoundException e) 
		{
			Log.e(TAG, "Error in saveSystemToFile", e);
			Toast.makeText(mContext, mContext.getString(R.string.error_saving_settings), Toast.LENGTH_LONG).show();
		} 
		catch (IOException e) 
		{
			Log.e(TAG, "Error in saveSystemToFile", e);
			Toast.makeText(mContext, mContext.getString(R.string.error_saving_settings), Toast.LENGTH_LONG).show();
		}
	}

	public boolean deleteSystem(SystemSetting system)
	{		
		String pathAndFileName = system.getFilePath();
		return deleteSystem(pathAndFileName);
	}
	
	/**
	 * Returns false when the path is missing or delete fails; File.delete removes a directory only
	 * when it is empty.
	 */
	public boolean deleteSystem(String pathAndFileName)
	{
		boolean succeeded = false;

		File file = new File(pathAndFileName);
		
		if(file.exists())
		{
			succeeded = file.delete();
		}
		
		return succeeded;
	}

	/**
	 * Moves settings files from the legacy X2 folder on external storage to the base settings location.
	 * 
	 */
	public void moveSettingsFromLegacyX2Location()
	{
		try
		{ 
			String state = Environment.getExternalStorageState();

			// Only a mounted external storage is scanned; otherwise nothing moves.
			if (Environment.MEDIA_MOUNTED.equals(state))
			{
				Log.i(TAG, "External storage is writable.");
				String systemSettingsLegacyDirPath = Environment.getExternalStorageDirectory().toString() + File.separator + "X2" + File.separator + settings_folder_name;
				File legacyDir = new File(systemSettingsLegacyDirPath);

				//Is the legacy directory even there? If not, we don't need to move.  :)
				if (legacyDir.exists())
				{
					 //Legacy dir exists
					Log.i(TAG, "Found legacy path: "+ systemSettingsLegacyDirPath);
					 ArrayList<SystemSetting> systems = new ArrayList<SystemSetting>();
			         // Only files recognised by getSystem are moved; others stay in the legacy
			         // folder.
			         getSystemsInDir(legacyDir, systems, true);
			         
			         Log.i(TAG, "Loop legacy files.");
			         for( SystemSetting system: systems)
			         {
			        	 String fileName = system.getFileName();
			        	 // Target folder comes from BaseSettings.GetBaseSettingsLocation, not from
			        	 // the two paths held by this object.
			        	 String systemSettingsDirPath = BaseSettings.GetBaseSettingsLocation(mContext) + File.separator + settings_folder_name;
			        	 String systemSettingsFilePathAndName = systemSettingsDirPath + File.separator + fileName;
			        	 
			        	 Log.i(TAG, "Save settings in target file path: " + systemSettingsFilePathAndName);
			        	 // Every moved file is tagged Extend regardless of its extension, and the
			        	 // legacy copy is deleted after the save attempt.
			        	 SystemSetting newSystem = new SystemSetting(systemSettingsFilePathAndName, system.getFileContent(), fileName, SystemType.Extend);
			        	 saveSystemToFile(newSystem);
			        	 
			        	 Log.i(TAG, "Delete the legacy file: " + system.getFilePath());
			        	 deleteSystem(system);
			         } // for each legacy system settings file

			         Log.i(TAG, "Delete the legacy dir: " + legacyDir.getPath());
			         // Succeeds only if the folder is now empty; leftover files or subfolders keep
			         // it, and the result is ignored.
			         legacyDir.delete();
				 }//if legacy dir exists
			} // if storage is mounted/writable 
			else
			{
				Log.i(TAG, "External storage is NOT writable.");
			}
		} // try
		catch(Exception e)
		{
			// Any exception stops the remaining moves; files already moved stay moved.
			Log.e(TAG, "Error moving system settings from legacy folder.", e);
		}
	 }

	/**
	 * 
	 * @return The custom settings folder for systems.
	 */
	public String getSettingsFolder()
	{	
		// Returns the custom path only; the standard folder is not exposed.
		return mCustomDirFilePath;
	}
}
