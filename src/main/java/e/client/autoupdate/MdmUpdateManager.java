/*
 * Imports update files dropped into an X2 folder on shared storage. checkAndUpdate runs in a fixed
 * order: ensure the folder exists, list its files recursively, clear the auto-update download
 * folder, copy the files there keeping their subfolders, rescan that folder, then hand
 * UpdateManager update-or-create actions for the copies plus delete actions for installed files
 * the drop lacks. The originals are deleted only after doUpdate returns, so a failure earlier
 * leaves them for the next run.
 */
package e.client.autoupdate;

import android.app.Activity;
import android.os.Environment;

import e.client.com.UpdateFile;
import e.client.common.AutoUpdateActionType;
import e.client.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class MdmUpdateManager {
    private final static String LOG_TAG = "MdmUpdateManager";
    private final static String X2_PUBLIC_FOLDER = "X2";

    public static void checkAndUpdate(final Activity activity)
        throws MdmUpdateException {

        // A true result means the folder was just created, so the first call only prepares the
        // folder and a later call does the import.
        if (createX2FolderInSharedDocumentsFolder()) {
            return;
        }

        List<File> updateFilesFromPublicFolder = getUpdateFilesFromPublicFolder();

        // With nothing dropped, the method returns before touching the download folder.
        if (updateFilesFromPublicFolder == null || updateFilesFromPublicFolder.size() <= 0) {
            return;
        }

        AutoUpdateHelper.clearDownloadFolder(activity);

        copyFiles(
            updateFilesFromPublicFolder,
            MdmUpdateManager.getMdmImportFolder(),
            new File(AutoUpdateHelper.getDownloadLocation(activity)));

        List<File> updateFilesFromAutoUpdateDownloadLocation = getUpdateFilesFromAutoUpdateDownloadLocation(activity);

        UpdateManager updateManager = new UpdateManager(activity, null);

        ArrayList<ApplicationFile> aftContainers;

        try {
            aftContainers = AutoUpdateHelper.getApplicationFiles(activity);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error fetching current installed settings files!");
            // A failure here aborts after the copies were made and before doUpdate, so the
            // originals stay in the X2 folder.
            throw new MdmUpdateException("Error fetching current installed settings files!");
        }

        updateManager.doUpdate(createUpdateActionFiles(
            AutoUpdateHelper.getDownloadLocation(activity),
            updateFilesFromAutoUpdateDownloadLocation,
            aftContainers
        ));

        // The download folder keeps the copies (an APK waits there for the installer); the next drop clears it.
        deleteFiles(updateFilesFromPublicFolder);
    }

    /**
     * Builds one UpdateOrCreate action per downloaded file, named by its path relative to the
     * download folder, then one Delete action for each installed file whose name matches none of
     * those entries. Names are compared as exact strings, so an installed name must use the same
     * relative form, e.g. "cfg/a.xml", to be kept.
     */
    private static Collection<UpdateActionFile> createUpdateActionFiles(String downloadLocation, List<File> updateFilesFromAutoUpdateDownloadLocation, ArrayList<ApplicationFile> aftContainers) {

        Collection<UpdateActionFile> updateActionFiles = new ArrayList<>();

        for (File file : updateFilesFromAutoUpdateDownloadLocation) {
            updateActionFiles.add(
                new UpdateActionFile(
                    file.getPath(),
                    new UpdateFile(createFileNameIncludingSubFolder(downloadLocation, file.getPath()), "", AutoUpdateActionType.UpdateOrCreate))
            );
        }

        // Add files for deletion if any installed file is not in the new settings files.
        for (ApplicationFile applicationFile : aftContainers) {
            // x2client.apk is never scheduled for deletion, even when a drop does not contain it.
            if (applicationFile.getFileName().equals("x2client.apk") ) {
                continue;
            }

            // The scan also sees Delete entries added in this loop, so an installed name listed
            // twice yields one delete.
            if (!updateActionFilesContains(updateActionFiles, applicationFile)) {
                updateActionFiles.add(
                    new UpdateActionFile("", new UpdateFile(applicationFile.getFileName(), "", AutoUpdateActionType.Delete))
                );
            }
        }
        return updateActionFiles;
    }

    private static boolean updateActionFilesContains(Collection<UpdateActionFile> updateActionFiles, ApplicationFile applicationFile) {
        for (UpdateActionFile updateActionFile : updateActionFiles) {
            if (updateActionFile.getUpdateFile().getFileName().equals(applicationFile.getFileName())) {
                return true;
            }
        }

        return false;
    }

    private static String createFileNameIncludingSubFolder(String downloadLocation, String filePath) {

        // replace removes every occurrence of the folder path: "/data/dl" and "/data/dl/cfg/a.xml"
        // give "/cfg/a.xml", and the separator check below turns it into "cfg/a.xml".
        String fileName = filePath.replace(downloadLocation, "");

        if (fileName.charAt(0) == File.separatorChar) {
            fileName = fileName.substring(1);
        }

        return fileName;
    }

    /**
     * Returns true only when the folder was missing and mkdirs created it, false when it already
     * existed, and throws if creation fails.
     */
    private static boolean createX2FolderInSharedDocumentsFolder() throws MdmUpdateException {
        File rootFolder = MdmUpdateManager.getMdmImportFolder();

        final boolean x2FolderCreated;

        if (!rootFolder.exists()) {
            x2FolderCreated = true;

            if (!rootFolder.mkdirs()) {
                String errorMsg = String.format("Failed to create [%s] folder.", X2_PUBLIC_FOLDER);
                Log.e(LOG_TAG, errorMsg);
                throw new MdmUpdateException(errorMsg);
            }
        }
        else {
            x2FolderCreated = false;
        }

        return x2FolderCreated;
    }

    /**
     * Picks the root of external storage when its state is MEDIA_MOUNTED and the public Documents
     * directory otherwise; the folder is not created here.
     */
    public static File getMdmImportFolder() {

        File rootFolder;

        if (isExternalStorageWritable()) {
            Log.d(LOG_TAG, "isExternalStorageWritable() == true. Creating File object for X2 folder in root level.");

            rootFolder = new File(Environment.getExternalStorageDirectory(), X2_PUBLIC_FOLDER);
        }
        else {
            Log.d(LOG_TAG, "isExternalStorageWritable() == false. Creating File object for X2 folder in public Documents folder.");

            rootFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), X2_PUBLIC_FOLDER);
        }

        return rootFolder;
    }

    /* Checks if external storage is available for read and write */
    private static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private static List<File> getUpdateFilesFromPublicFolder() {
        File mdmFolder = getMdmImportFolder();
        if (mdmFolder != null) {
            return getAllFiles(mdmFolder);
        }
        return null;
    }

    private static List<File> getUpdateFilesFromAutoUpdateDownloadLocation(Activity activity) {
        String downloadLocation = AutoUpdateHelper.getDownloadLocation(activity);
        return getAllFiles(new File(downloadLocation));
    }

    /**
     * Recurses into subfolders and returns only files, not directories; listFiles returns null for
     * a non-directory or an I/O error, which yields an empty list.
     */
    private static List<File> getAllFiles(File folder) {
        List<File> files = new ArrayList<>();
        File[] listOfFiles = folder.listFiles();
        if (listOfFiles != null) {
            for (File file : listOfFiles) {
                if (file.isDirectory()) {
                    files.addAll(getAllFiles(file));
                } else {
                    files.add(file);
                }
            }
        }
        return files;
    }

    public static void copyFiles(List<File> filesToCopy, File sourceFolder, File targetFolder)
        throws MdmUpdateException {
        for (File fileToCopy : filesToCopy) {

            // relativize keeps the subfolder layout: source "/sd/X2" and file "/sd/X2/cfg/a.xml"
            // give "cfg/a.xml", copied to "<target>/cfg/a.xml".
            String relativeFilePath = sourceFolder.toPath().relativize(fileToCopy.toPath()).toString();

            File target = new File(targetFolder, relativeFilePath);
            // The mkdirs result is ignored; if the parent cannot be made, Files.copy fails and is
            // reported below.
            target.getParentFile().mkdirs();

            try {
                Files.copy(
                    fileToCopy.toPath(),
                    target.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                String errorMsg = String.format(
                    "Failed to copy files from [%s] folder in DOCUMENTS folder to AutoUpdates download folder.",
                    X2_PUBLIC_FOLDER);

                Log.e(LOG_TAG, errorMsg);

                // Copying stops at the first failure; files already copied stay in the target
                // folder.
                throw new MdmUpdateException(errorMsg, e);
            }
        }
    }

    /**
     * Only files are deleted, so emptied subfolders stay in the X2 folder; a failed delete is
     * logged, not thrown.
     */
    private static void deleteFiles(List<File> filesToDelete) {
        for (File file : filesToDelete) {
            if (file.delete()) {
                Log.d(LOG_TAG, String.format("Original file deleted  [%s]", file.getName()));
            } else {
                Log.d(LOG_TAG, String.format("Failed to delete original file [%s]", file.getName()));
            }
        }
    }
}
