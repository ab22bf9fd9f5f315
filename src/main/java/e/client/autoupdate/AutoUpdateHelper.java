/*
 * Static helpers for auto-update, built on three directories from BaseSettings (base, standard
 * settings and custom settings) and on an autoupdate folder with a downloads subfolder under the
 * base directory. getApplicationFiles lists settings and system-setting files with SHA-256 hashes,
 * using the custom copy's hash when one exists. It then appends the apk entry with the hash kept
 * in AutoUpdateProperties. Other methods copy, delete or reset files in those directories, record
 * the downloaded apk's hash against a fixed client version, and read an update status from an XML
 * document. UpdateStarted is a static flag shared by all callers.
 */
package e.client.autoupdate;

import android.content.Context;

import e.client.config.ApplicationSystemSettings;
import e.client.config.BaseSettings;
import e.client.config.SystemInfo;
import e.client.config.SystemSetting;
import e.client.xml.DomHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** This class offers functionalities for the whole AutoUpdate process.
 * The functionalities include e.g. copying application files, deleting 
 * application files, getting application files and reading update status from XML.
 */
public final class AutoUpdateHelper {

	private static final String	Tag		= "AutoUpdateHelper";
	
	/** The apk file name that update downloads as a new installable apk */
	public static final String ApkFileName = "x2client.apk";
	
	/** The folder under base folder where all AutoUpdate related files get stored */
	private static final String AutoUpdateLocationFolder = "autoupdate";
	
	/** The folder under AutoUpdate root folder where downloaded files are stored. */
	private static final String DownloadLocationFolder = AutoUpdateLocationFolder + File.separator + "downloads";
	
	/**
	 * Prefix that isAutoUpdateScreen tests, case-sensitively.
	 */
	private static final String StartOfNameForAutoUpdateScreens = "AutoUpdate";

	public static final String Event_DownloadFinished = "DownloadFinished";

	public static final String Event_DownloadCancelled = "DownloadCancelled";
	
	public static final String Event_UpdateError = "UpdateError";

	public static final String Event_DoCheckForUpdate = "DoCheckForUpdate";

	public static final String Event_ApkInstallStarted = "ApkInstallStarted";

	public static final String Event_InstallFinished = "InstallFinished";
	
	/** Whether an update has been started. */
	public static boolean UpdateStarted = false;

	/** The possible operation run status that is shown in main doc file */
	public static enum UpdateStatus {
		/**
		 * hasUpdateInformationToProcess treats every value except None as work to do, and None is
		 * the default passed when the status attribute is read.
		 */
		None, NotifyCheckingForUpdate, HasUpdate, DownloadFiles, CancelDownload, StartInstall
	}
	
	
	
	/** Gives the setting and system setting files with their SHA256 hashes (custom dir file preferred
	 * over standard file), followed by the apk file with its stored hash.
	 */
	public static ArrayList<ApplicationFile> getApplicationFiles(Context context) throws Exception {
		// fileList gathers the settings entries. clientFiles is the list returned: those entries
		// first, then the apk entry last.
		ArrayList<ApplicationFile> fileList = new ArrayList<ApplicationFile>();
		ArrayList<ApplicationFile> clientFiles = new ArrayList<ApplicationFile>();

		String instDirAbsPath = getBaseInstallationLocation(context);
		String customDirAbsPath = getCustomInstallationLocation(context);
		String standardDirAbsPath = getStandardInstallationLocation(context);
		getAutoUpdateLocation(context);
		
		getSettingFiles(fileList, customDirAbsPath, standardDirAbsPath, instDirAbsPath, context);
		
		clientFiles.addAll(fileList);
		
		String apkFileHash = getStoredApkHash(context);
		// The apk entry has no paths and its name is the bare apk file name. Its hash is the
		// stored one, or an empty string when nothing is stored.
		clientFiles.add(new ApplicationFile(ApkFileName, null, null, apkFileHash));
		
		return clientFiles;
	}
	
	/**
	 * Walks dir depth-first and skips the directory whose path equals autoupdateDirPath, ignoring
	 * case. Each file is checked by either path against current only. A file not found there is
	 * appended to out with its SHA-256 hash.
	 */
	private static void getClientFilesInDirs(ArrayList<ApplicationFile> out,
			ArrayList<ApplicationFile> current, File dir, String autoupdateDirPath, String instDirAbsPath) throws Exception {
		// searching files from all sub directories
		for (File nextFile : dir.listFiles()) {
			if (nextFile.isDirectory()) {
				if (!nextFile.getAbsolutePath().equalsIgnoreCase(autoupdateDirPath)) {
					getClientFilesInDirs(out, current, nextFile, autoupdateDirPath, instDirAbsPath);
				} else {
					// skip the auto update directory
					continue; 
				}
			} else {
				// adding non-directory files to the list
				if (!fileExistsOrSettingFileExists(current, nextFile.getAbsolutePath())) {
					// A hash is computed only for files not already listed, since hashing reads
					// the whole file.
					String hash = Encrypt.getSha256(nextFile);
					addApplicationFile(out, nextFile.getAbsolutePath(), null, instDirAbsPath, hash);
				} else {
					// if file is already handled previously, move to the next file
					continue;
				}
			}
		}
	}

	/**
	 * Handles each settings file name (minus the excluded ones), then each system file under
	 * system_settings, and adds one entry when the standard copy, the custom copy or both exist.
	 * The entry's name and absolute path always come from the standard location. The hash comes
	 * from the custom copy when it exists, otherwise from the standard one. A name with neither
	 * copy is skipped.
	 */
	private static void getSettingFiles(ArrayList<ApplicationFile> files, String customDirAbsPath,
			String standardDirAbsPath, String instDirAbsPath, Context context) throws Exception {
		// adding the file names of the "standard" settings files
		// excluding files that are not part of auto update
		for (String filename : removeFilesExcludedFromAutoUpdate(BaseSettings.getFileNames())) {
			String standardPath = standardDirAbsPath + File.separator + filename;
			File standardFile = new File(standardPath);
			// Standard and custom copies both present: both paths are kept, with the custom hash.
			// Standard only: the custom path is null. Custom only: see the else branch.
			if (standardFile.exists()) {
				String customPath = customDirAbsPath + File.separator + filename;
				File customFile = new File(customPath);
				if (customFile.exists()) {
					String hash = Encrypt.getSha256(customFile);
					addApplicationFile(files, standardFile.getAbsolutePath(), customFile.getAbsolutePath(), instDirAbsPath, hash);
				} else {
					String hash = Encrypt.getSha256(standardFile);
					addApplicationFile(files, standardFile.getAbsolutePath(), null, instDirAbsPath, hash);
				}
			} else {
				String customPath = customDirAbsPath + File.separator + filename;
				File customFile = new File(customPath);
				if (customFile.exists()) {
					String hash = Encrypt.getSha256(customFile);
					// The standard path is kept even though that file is absent, so the entry's
					// name stays relative to the installation directory.
					addApplicationFile(files, standardFile.getAbsolutePath(), customFile.getAbsolutePath(), instDirAbsPath, hash);
				}
			}
		}
		// adding the system file names
		ApplicationSystemSettings sysSettings = new ApplicationSystemSettings(context, false);
		for (SystemInfo systemInfo : sysSettings.fetchAllSystems()) {
			// SystemInfo.Tag is cast to SystemSetting, so any other Tag type throws
			// ClassCastException here.
			String standardPath = standardDirAbsPath + File.separator + "system_settings" + File.separator + ((SystemSetting)systemInfo.Tag).getFileName();
			File standardFile = new File(standardPath);
			if (standardFile.exists()) {
				String customPath = customDirAbsPath + File.separator +"system_settings" + File.separator + ((SystemSetting)systemInfo.Tag).getFileName();
				File customFile = new File(customPath);
				if (customFile.exists()) {
					String hash = Encrypt.getSha256(customFile);
					addApplicationFile(files, standardFile.getAbsolutePath(), customFile.getAbsolutePath(), instDirAbsPath, hash);
				} else {
					String hash = Encrypt.getSha256(standardFile);
					addApplicationFile(files, standardFile.getAbsolutePath(), null, instDirAbsPath, hash);
				}
			} else {
				String customPath = customDirAbsPath + File.separator + "system_settings" + File.separator + ((SystemSetting)systemInfo.Tag).getFileName();
				File customFile = new File(customPath);
				if (customFile.exists()) {
					String hash = Encrypt.getSha256(customFile);
					addApplicationFile(files, standardFile.getAbsolutePath(), customFile.getAbsolutePath(), instDirAbsPath, hash);
				}
			}
		}
		
	}
	
	/** Filter out the recent users settings file, which is not part of auto update */
	private static ArrayList<String> removeFilesExcludedFromAutoUpdate(ArrayList<String> fileNames) {
		
		// The list passed in is changed in place and then returned.
		if (fileNames.contains("terminal_recent_users.settings")) {
			fileNames.remove("terminal_recent_users.settings");
		}
		
		return fileNames;
	}
	
	
	/**
	 * Builds settingsPath plus separator plus name, and compares it with the same prefix joined to
	 * each settings file name and to system_settings plus each system file name. Because the
	 * prefix is shared, this is really a match on the relative name, such as a name that begins
	 * with system_settings.
	 */
	private static boolean isSettingFile(String name, String settingsPath, Context context) {
		String path = settingsPath + File.separator + name;
		for (String filename : BaseSettings.getFileNames()) {
			if (path.equals(settingsPath + File.separator + filename)) {
				return true;
			}
		}
		ApplicationSystemSettings sysSettings = new ApplicationSystemSettings(context, false);
		for (SystemInfo systemInfo : sysSettings.fetchAllSystems()) {
			if (path.equals(settingsPath + File.separator + "system_settings" + File.separator + ((SystemSetting)systemInfo.Tag).getFileName()))
				return true;
		}
		return false;
	}

	/**
	 * Precondition: fileAbsPath starts with instDirAbsPath plus a separator, and the rest becomes
	 * the name. For example, install dir /a and file /a/std/x.settings give std/x.settings. A path
	 * shorter than that prefix throws StringIndexOutOfBoundsException.
	 */
	private static void addApplicationFile(ArrayList<ApplicationFile> list,
			String fileAbsPath, String fileCustomDirAbsPath, String instDirAbsPath, String hash) {
		// file name is the path relative to the installation directory
		String fileName = fileAbsPath.substring((instDirAbsPath + File.separator).length());
		list.add(new ApplicationFile(fileName, fileAbsPath, fileCustomDirAbsPath, hash));
	}

	/**
	 * Matches fileName against both the standard and the custom path of each entry. Null paths, as
	 * in the apk entry, never match.
	 */
	private static boolean fileExistsOrSettingFileExists(ArrayList<ApplicationFile> files, String fileName) {
		for (ApplicationFile file : files) {
			if (file.getFileAbsolutePath() != null && file.getFileAbsolutePath().equals(fileName)) {
				return true;
			}
			if (file.getFileCustomDirAbsolutePath() != null && file.getFileCustomDirAbsolutePath().equals(fileName)) {
				return true;
			}
		}
		return false;
	}

	/** 
	 * Gets the stored APK hash. When a client version is passed, the hash is only returned
	 * if it was stored for that version; otherwise an empty string is returned.
	 */
	private static String getStoredApkHash(Context context) throws Exception {
		// Passing a null version skips the version check and returns whatever hash is stored.
		return getStoredApkHash(null, context);
	}
	/**
	 * Opens a new AutoUpdateProperties on the autoupdate folder on every call. A missing hash
	 * property yields an empty string.
	 */
	private static String getStoredApkHash(String clientVersionNumber, Context context) throws Exception {
		AutoUpdateProperties props = new AutoUpdateProperties(getAutoUpdateLocation(context));
		String hash = "";
		
		if (clientVersionNumber != null) {
			String prevClientVersionNum = props.getProperty("apkFileClientVersion", null);
			if (prevClientVersionNum != null && clientVersionNumber.equalsIgnoreCase(prevClientVersionNum)) {
				hash = props.getProperty("apkFileHash", "");
			}
		} else {
			hash = props.getProperty("apkFileHash", "");
		}
		
		return hash;
	}
	
	/** Stores the hash for an application update */
	public static void storeHashForDownloadedApk(Context context) throws Exception {
		// Hashes the apk in the downloads folder and records it under the fixed version 23.1.10.0.
		// isNewOrUpdatedInstallation and updateHashAndClearDownloadIfVersionSame check the same
		// literal, so all three must agree.
		File apk = new File(getDownloadLocation(context) + File.separator + ApkFileName);
		if (apk.exists())
			storeApkHash(apk, "23.1.10.0", context);
		else
			throw new IllegalArgumentException("file: " + apk.getName() + " doesn't exist!");
	}
	/**
	 * Hash and version are written together, so a later lookup by this version finds this hash.
	 */
	private static void storeApkHash(File apkFile, String clientVersionNum, Context context) throws Exception {
		AutoUpdateProperties props = new AutoUpdateProperties(getAutoUpdateLocation(context));
		props.setProperty("apkFileHash", Encrypt.getSha256(apkFile));
		props.setProperty("apkFileClientVersion", clientVersionNum);
	}
	
	public static void deleteDownloadedApkFile(Context context) {
		// File.delete returns false without throwing when nothing was downloaded, and that result
		// is not checked.
		new File(getDownloadLocation(context) + File.separator + AutoUpdateHelper.ApkFileName).delete();
	}
	
	public static void deleteAutoUpdateInfoFile(Context context) {
		new File(getAutoUpdateLocation(context) + File.separator + "autoupdateinfo.xml").delete();
	}
	
	/**
	 * Deletes filename under the base dir. Next, if filename names a settings file, it deletes the
	 * same relative name under the custom dir. Last, it deletes customPath when one is given. A
	 * missing file is skipped silently at each step.
	 */
	public static void deleteExternalFile(String filename, String customPath, Context context) {
		String basePath = getBaseInstallationLocation(context);
		File file = new File(basePath + File.separator + filename);
		file.delete();
		
		String customDirAbsPath = getCustomInstallationLocation(context);
		if (isSettingFile(filename, customDirAbsPath, context)) {
			File customFile = new File(customDirAbsPath + File.separator + filename);
			customFile.delete();
		}
		
		if (customPath != null && !customPath.isEmpty()) {
			File customFile = new File(customPath);
			customFile.delete();
		}
	}
	
	/**
	 * Only the contents are removed, and the downloads folder itself stays.
	 */
	public static void clearDownloadFolder(Context context) {
		File folder = new File(getDownloadLocation(context));
		if (folder.exists()) {
			for (File child : folder.listFiles()) {
				deleteRecursive(child);
			}
		}
	}
	
	/**
	 * Children go first because File.delete fails on a directory that is not empty.
	 */
	private static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }
	
	/**
	 * Only the standard copy is removed, and a custom copy of the same name stays.
	 */
	public static void resetStandardSettingsFile(String filename, Context context) {
		String standardDirPath = getStandardInstallationLocation(context);
		File filePath = new File(standardDirPath + File.separator + filename);
		filePath.delete();
	}
	
	public static void resetCustomSettingsFile(String filename, Context context) {
		String customDirPath = getCustomInstallationLocation(context);
		File filePath = new File(customDirPath + File.separator + filename);
		filePath.delete();
	}

	/**
	 * Moves the standard file aside under a scrap name in the same folder and deletes the custom
	 * copy. For example, Sys.AWC becomes sysscrap.awc. Any older scrap file is deleted first so
	 * the rename does not meet an existing target.
	 */
	public static void resetSystemFileToForceUpdate(String filename, Context context) {
		String standardDirPath = getStandardInstallationLocation(context);
		File standardFile = new File(standardDirPath + File.separator + filename);
		
		String scrapDirPath = getStandardInstallationLocation(context);
		File scrapFile = new File(scrapDirPath + File.separator + filename.toLowerCase().replace(".awc", "scrap.awc"));
		if (scrapFile.exists())
			scrapFile.delete();
		
		standardFile.renameTo(scrapFile);
		
		String customDirPath = getCustomInstallationLocation(context);
		File filePath = new File(customDirPath + File.separator + filename);
		filePath.delete();
	}
	
	/**
	 * Copies the file at filepath to filename under the base dir. If filename names a settings
	 * file relative to the standard dir, it is also copied under the custom dir.
	 */
	public static void replaceOrAddExternalFile(String filename, String filepath, Context context) throws IOException {
		String basePath = getBaseInstallationLocation(context);
		replaceOrAddExternalFile(filename, filepath, basePath);
		
		String standardDirPath = getStandardInstallationLocation(context);
		if (isSettingFile(filename, standardDirPath, context)) {
			String customDirPath = getCustomInstallationLocation(context);
			replaceOrAddExternalFile(filename, filepath, customDirPath);
		} 
	}
	/**
	 * Opens the source first, so a missing source fails before the target is touched. The method
	 * creates missing parent directories, then overwrites the target in 1 KB chunks. Both streams
	 * are closed in finally blocks even when a read or write throws.
	 */
	private static void replaceOrAddExternalFile(String filename, String filepath, String dirPath) throws IOException {
		FileInputStream inStream = new FileInputStream(filepath);
		try {
			File outFile = new File( dirPath + File.separator + filename );
			
			if (!outFile.exists()) {
				// Makes sure that all path parts actually exist
				outFile.getParentFile().mkdirs();  
				outFile.createNewFile();
			}
			
			FileOutputStream outStream = new FileOutputStream(outFile);
			try {
				byte[] buf = new byte[1024];
				int len;
				while ((len = inStream.read(buf)) > 0) {
					outStream.write(buf, 0, len);
				}
			} finally {
				outStream.close();
			}
		} finally {
			inStream.close();
		}
	}
	
	
	
	
	
	
	/////////////////////////////////////
	// XML and update status methods 
	/////////////////////////////////////


	
	
	/** Check if documents includes Update status and should therefore be processed by update helper */
	public static boolean hasUpdateInformationToProcess(Document doc) {
		
		// A null document, or one without UpdateInformation, yields false.
		if (doc == null) return false;
		
		Element updateInfo = getUpdateInformation(doc);
		
		if (updateInfo == null) {
			return false;}
		UpdateStatus status = DomHelper.getEnumAttribute(updateInfo, "status", UpdateStatus.class, UpdateStatus.None);
		
		return (status == UpdateStatus.NotifyCheckingForUpdate ||
				status == UpdateStatus.HasUpdate ||
				status == UpdateStatus.DownloadFiles ||
				status == UpdateStatus.StartInstall ||
				status == UpdateStatus.CancelDownload);
	}

	/** Get update information doc element from doc */
	public static Element getUpdateInformation(Document sdoc) {
		
		if (sdoc == null) 
			return null;
		
		Element updInfo = DomHelper.getChildElementByName(sdoc, "UpdateInformation");
	
		return updInfo;
	
	}
	
	/** Convenience method for getting enum status from an element. */
	public static UpdateStatus getUpdateStatus(Element screen) { 
		return DomHelper.getEnumAttribute(screen, "status", UpdateStatus.class, UpdateStatus.None);
	}
	
	
	

	/**
	 * The custom, standard and base directory wrappers each return a BaseSettings location
	 * unchanged. Every path in this class is one of them with File.separator and a relative name
	 * appended.
	 */
	private static String getCustomInstallationLocation(Context con) {
		
		String customLocation = BaseSettings.GetCustomSettingsLocation(con);
		
		return customLocation;
	}

	private static String getStandardInstallationLocation(Context con) {
		
		String stdLocation = BaseSettings.GetStandardSettingsLocation(con);
		
		return stdLocation;
	}

	private static String getBaseInstallationLocation(Context con) {
		
		String baseLocation = BaseSettings.GetBaseSettingsLocation(con);
		
		return baseLocation;
	}
	
	public static String getAutoUpdateLocation(Context con) {
		
		String baseLocation = BaseSettings.GetBaseSettingsLocation(con);
		String autoUpdateLocation = baseLocation + File.separator + AutoUpdateHelper.AutoUpdateLocationFolder;
		
		return autoUpdateLocation;
	}
	
	/**
	 * Equals getAutoUpdateLocation plus a separator and downloads, for example
	 * base/autoupdate/downloads.
	 */
	public static String getDownloadLocation(Context con) {
		
		String downloadLocation = BaseSettings.GetBaseSettingsLocation(con) + File.separator + DownloadLocationFolder;
		
		return downloadLocation;
	}
	
	public static boolean isNewOrUpdatedInstallation(Context con) throws Exception {
		return "".equals(getStoredApkHash("23.1.10.0", con)) ? true : false;
	}
	
	public static void updateHashAndClearDownloadIfVersionSame(Context con) throws Exception {
		if (isApkVersionNumberSame("23.1.10.0", con) && downloadedApkFileExists(con)) {
			try {
				// Same client version: store the hash of the downloaded apk and clear the download folder.
				storeHashForDownloadedApk(con);
				// The hash is stored before the folder is cleared because storing it needs the
				// downloaded apk to exist.
				clearDownloadFolder(con);
			} catch (Exception e) {
				// Any failure is rethrown with the original exception as its cause.
				throw new Exception("Auto update error! Could not store APK hash when updating hash number for same APK version." , e);
			}
		}
	}
	
	/**
	 * Unlike getStoredApkHash, a null version gives false instead of skipping the check.
	 */
	private static boolean isApkVersionNumberSame(String clientVersionNumber, Context context) throws Exception {
		AutoUpdateProperties props = new AutoUpdateProperties(getAutoUpdateLocation(context));
		
		if (clientVersionNumber != null) {
			String prevClientVersionNum = props.getProperty("apkFileClientVersion", null);
			
			if (prevClientVersionNum != null && clientVersionNumber.equalsIgnoreCase(prevClientVersionNum)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean downloadedApkFileExists(Context context) {
		File apk = new File(AutoUpdateHelper.getDownloadLocation(context) + File.separator + AutoUpdateHelper.ApkFileName);
		if (apk.exists())
			return true;
		else
			return false;
	}
	

	public static boolean isAutoUpdateScreen(String screen) {
		// Case-sensitive prefix test. A null screen throws NullPointerException.
		return screen.startsWith(StartOfNameForAutoUpdateScreens);
	}

}
