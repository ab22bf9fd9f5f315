/*
 * Pairs a local file path with the UpdateFile action for it, set only in the constructor; in
 * MdmUpdateManager, Delete actions carry an empty path.
 */
package e.client.autoupdate;

import e.client.com.UpdateFile;

public class UpdateActionFile {
    private String _downloadPath;
    private UpdateFile _updateFile;

    public UpdateActionFile(String downloadPath, UpdateFile updateFile) {
        _downloadPath = downloadPath;
        _updateFile = updateFile;
    }

    public String getDownloadPath() {
        return _downloadPath;
    }

    public UpdateFile getUpdateFile() {
        return _updateFile;
    }
}
