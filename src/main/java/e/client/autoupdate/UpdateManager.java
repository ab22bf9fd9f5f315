/*
 * Drives an app's self-update. processUpdate reads a status from an XML element and then does one
 * of four things: asks listeners to check for updates, starts a background download of the listed
 * files, cancels that download, or installs what was downloaded. A DownloadTask runs downloadAsync
 * on a background thread, which streams each UpdateOrCreate file into the download folder. Each
 * file comes either from a token-authenticated Gen3 URL or from the file's base URL, with HTTPS
 * retries. Delete entries are gathered before the download starts and downloaded entries are
 * appended when the task finishes, so _updateActionFiles must be complete before a StartInstall
 * status reaches doUpdate. Failures are kept in _latestError, reported to listeners, and shown on
 * the next processUpdate call.
 */
package e.client.autoupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import e.client.R;
import e.client.com.ConnectionInfo;
import e.client.com.UpdateFile;
import e.client.com.UpdateInformation;
import e.client.common.AutoUpdateActionType;
import e.client.common.IControlHelper;
import e.client.openid.AuthorizeData;
import e.client.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.w3c.dom.Element;

public class UpdateManager {
    private String _logTag = "UpdateManager";

    private Context _context;
    private ArrayList<AutoUpdateEventListener> _autoUpdateEventListeners = new ArrayList<>();
    private DownloadTask _downloadTask;
    /**
     * True from the start of a download until it is cancelled. While it is true, download refuses
     * to start another task and shows a busy toast.
     */
    private boolean _isDownloading;
    private IControlHelper _controlHelper;
    /**
     * Socket factory saved before a replacement is installed. It is null until then, so
     * resetOriginTrustManager does nothing before the first retry.
     */
    private SSLSocketFactory _defaultSocketFactory = null;
    /**
     * Set on each processUpdate call. Its SSL flag decides whether downloadAsync makes a last
     * retry with a fresh socket factory.
     */
    private ConnectionInfo _connectionInfo = null;
    /**
     * Replaced by a new synchronized collection for every download. It holds Delete entries with
     * an empty path first, then the downloaded files added on completion.
     */
    private Collection<UpdateActionFile> _updateActionFiles;
    /**
     * Only assigned here. It gates the extra retry in downloadAsync and the socket factory reset
     * in its finally block.
     */
    private boolean _shallBypassSecurityCertificates = true;
    /**
     * An empty string means no pending error. A non-empty value makes hasError true and is shown
     * and cleared by the next processUpdate.
     */
    private String _latestError = "";

    public UpdateManager(Context activityContext, IControlHelper controlHelper) {
        _context = activityContext;
        _controlHelper = controlHelper;
    }

    /**
     * Listeners are called in registration order by each fire method. A listener added twice is
     * called twice, and remove drops only one occurrence.
     */
    public void registerAutoUpdateEventListener(AutoUpdateEventListener listener) {
        _autoUpdateEventListeners.add(listener);
    }

    public void unregisterAutoUpdateEventListener(AutoUpdateEventListener listener) {
        _autoUpdateEventListeners.remove(listener);
    }

    /**
     * Reads the global install-from-unknown-sources setting. A missing setting is logged and
     * treated as not permitted.
     */
    private boolean unknownSourcesPermitted() {
        try {
            return Settings.Secure.getInt(_context.getContentResolver(),
                    Settings.Secure.INSTALL_NON_MARKET_APPS) == 1;
        } catch (Settings.SettingNotFoundException e) {
            Log.e(_logTag, "Unknown sources settings not found", e);
        }
        return false;
    }

    /**
     * Runs on the DownloadTask's background thread and skips Delete entries. For each
     * UpdateOrCreate file it opens a stream, copies it into the download folder under the file's
     * name, and collects an UpdateActionFile. The result has an empty error and the list on
     * success, an empty error and a null list when cancelled mid-way, or a null list with a
     * formatted message on any exception.
     */
    private DownloadTaskResult downloadAsync(UpdateInformation updateInformation)
    {
        AuthorizeData authorizeData = null;
        if(_controlHelper != null) {
            authorizeData = _controlHelper.getAuthorizeData();
        }

        // Gen3 is used only when both a non-empty Gen3Url and authorize data exist. Gen3Url must
        // not be null, because isEmpty is called on it.
        boolean useGen3SystemConnection = false;
        if(!updateInformation.Gen3Url.isEmpty() && authorizeData != null)
        {
            useGen3SystemConnection = true;
        }

        List<UpdateActionFile> updateActionFiles = new ArrayList<UpdateActionFile>();

        // These describe the file in progress for error messages. downloadUrl is only set on the
        // base URL path, so after a Gen3 failure it holds the last base URL or stays empty.
        String downloadInfo = "";
        String downloadUrl = "";

        try {
            for (UpdateFile updateFile : updateInformation.getUpdateFiles()) {
                if(updateFile.getActionType() == AutoUpdateActionType.UpdateOrCreate) {
                    // Example: "my file+1.apk" encodes to "my+file%2B1.apk", then to
                    // "my%20file%2B1.apk". A real plus is already "%2B", so the replace only turns
                    // encoded spaces into the "%20" that URL paths expect.
                    String encodedFileName = URLEncoder.encode(updateFile.getFileName(), "UTF-8");
                    encodedFileName = encodedFileName.replace("+", "%20");

                    DataInputStream dataInputStream;
                    if (useGen3SystemConnection) {
                        downloadInfo = String.format("(Gen3Url=%s UpdateFile=%s)", updateInformation.Gen3Url, updateFile.getFileName());

                        URL gen3UrlToUse = new URL(updateInformation.Gen3Url + "/" + encodedFileName);

                        try {
                            HttpURLConnection urlConnection = (HttpURLConnection)gen3UrlToUse.openConnection();
                            // The identity token is sent as a bearer Authorization header and the
                            // access token in a separate Access-Token header. getInputStream
                            // throws on an HTTP error status; that exception is logged and
                            // rethrown to the outer catches.
                            urlConnection.setRequestProperty("Authorization", "Bearer " + authorizeData.getIdentityToken());
                            urlConnection.setRequestProperty("Access-Token", authorizeData.getAccessToken());
                            dataInputStream = new DataInputStream(urlConnection.getInputStream());
                        } catch(Exception e) {
                            android.util.Log.e(_logTag, "Could not download file, " + e.getMessage());
                            throw e;
                        }
                    } else {
                        downloadInfo = String.format("(BaseUrl=%s UpdateFile=%s)", updateFile.getBaseUrl(), updateFile.getFileName());

                        URL baseUrlToUse = new URL(updateFile.getBaseUrl() + "/" + encodedFileName);
                        downloadUrl = baseUrlToUse.toString();

                        InputStream input;

                        // Retry chain: the plain base URL first, then the same URL switched to
                        // https. When the connection info says SSL, a last https attempt follows
                        // after a fresh default socket factory is installed. If that last step is
                        // not taken, the first exception is rethrown, so the error text reflects
                        // the original failure.
                        try {
                            input = baseUrlToUse.openStream();
                        } catch (Exception e) {
                            Log.e(_logTag, "Could not download file, trying with secure protocol. The error message is: " + e.toString());

                            try {
                                input = tryDownloadFileWithSecureProtocol(updateFile, encodedFileName, e);
                            } catch (Exception ex) {
                                if (_shallBypassSecurityCertificates && _connectionInfo != null && _connectionInfo.SSL) {
                                    // If we cannot download the file with a secure connection we set up a fresh socket factory
                                    // with the platform's default trust manager and try once more
                                    Log.e(_logTag, "Could not download file using secure connection, trying once more with the default trust manager. The error message is: " + ex.toString());
                                    setCustomAllowAllCertsTrustManager();

                                    // Check if we can now open the stream to download the file.
                                    input = new URL(updateFile.getBaseUrl().replaceFirst("(?i)^http:", "https:") + "/" + encodedFileName).openStream();
                                } else {
                                    // Rethrows e, the first failure, not ex.
                                    throw e;
                                }
                            }
                        }

                        dataInputStream = new DataInputStream(input);
                    }

                    // Reads 1024 bytes at a time. Cancellation is checked once per chunk, so a
                    // cancel takes effect within one read.
                    byte data[] = new byte[1024];

                    // The file name is used unencoded here, so a name containing separators lands
                    // in a subfolder, which mkdirs below creates.
                    File downloadedFile = new File(AutoUpdateHelper.getDownloadLocation(_context) + File.separator + updateFile.getFileName());

                    // An existing file is not deleted, because the FileOutputStream below
                    // truncates it.
                    if (!downloadedFile.exists()) {
                        // Make sure the download directory exists.
                        downloadedFile.getParentFile().mkdirs();
                        downloadedFile.createNewFile();
                    }

                    // Write the contents read in to a local file. Then we will update the local files.
                    FileOutputStream fileOutputStream = new FileOutputStream(downloadedFile);
                    try {
                        int count;
                        // read returns -1 at end of stream. With a non-empty buffer it blocks
                        // rather than returning 0, so the > 0 test ends the loop only at the end.
                        while ((count = dataInputStream.read(data)) > 0) {
                            if (_downloadTask.isCancelled()) {
                                // The finally below still closes both streams. The partly written
                                // file stays until onCancelled clears the download folder.
                                return new DownloadTaskResult(null, "");
                            }

                            fileOutputStream.write(data, 0, count);
                        }
                    } finally {
                        fileOutputStream.close();
                        dataInputStream.close();
                    }

                    // Catches a cancel that arrives after the last chunk, so a cancelled task
                    // never reports a complete file list.
                    if (_downloadTask.isCancelled()) {
                        return new DownloadTaskResult(null, "");
                    }

                    updateActionFiles.add(new UpdateActionFile(downloadedFile.getPath(), updateFile));
                }
            }

            // Reached when every file was copied. An update with no UpdateOrCreate entries gives
            // an empty list, not null.
            return new DownloadTaskResult(updateActionFiles, "");

        } catch (MalformedURLException e) {
            String error = createDownloadErrorMessage("Malformed url error!", "Update is cancelled.", e, downloadInfo, downloadUrl);
            Log.e(_logTag, error, e);
            return new DownloadTaskResult(null, error);
        } catch (InterruptedIOException e) {
            // cancel(true) interrupts the worker thread, which can surface as this exception.
            // Otherwise it is usually a timeout, since SocketTimeoutException extends
            // InterruptedIOException.
            if ((_downloadTask.isCancelled())) {
                String error = createDownloadErrorMessage("The download process was cancelled!", "Update is cancelled.", e, downloadInfo, downloadUrl);
                Log.e(_logTag, error, e);
                return new DownloadTaskResult(null, error);
            } else {
                String error = createDownloadErrorMessage("InterruptedIOException error!", "Update is cancelled.", e, downloadInfo, downloadUrl);
                Log.e(_logTag, error, e);
                return new DownloadTaskResult(null, error);
            }
        } catch (IOException e) {
            String error = createDownloadErrorMessage("IO error!", "Update is cancelled.", e, downloadInfo, downloadUrl);
            Log.e(_logTag, error, e);
            return new DownloadTaskResult(null, error);

        } catch (SecurityException e) {
            String error = createDownloadErrorMessage("Security error!", "Update is cancelled.", e, downloadInfo, downloadUrl);
            Log.e(_logTag, error, e);
            return new DownloadTaskResult(null, error);
        } catch (Exception e) {
            String error = createDownloadErrorMessage("Unknown Exception!", "Update is cancelled.", e, downloadInfo, downloadUrl);
            Log.e(_logTag, error, e);
            return new DownloadTaskResult(null, error);
        } finally {
            // Reset the origin default trust manager as it may
            // have been circumvented within this method
            if (_shallBypassSecurityCertificates) {
                resetOriginTrustManager();
            }
        }
    }

    /**
     * Saves the current process-wide default HTTPS socket factory, then installs one from a new
     * SSLContext initialised with nulls, which selects the platform default key and trust
     * managers. HttpsURLConnections created afterwards use it until resetOriginTrustManager puts
     * the saved factory back. Any failure is only logged and leaves the old factory in place.
     */
    private void setCustomAllowAllCertsTrustManager() {
        try {
            _defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

            try {
                SSLContext sslContext = SSLContext.getInstance("SSL");
                // Passing null uses the platform's default trust managers, which validate certificate chains
                sslContext.init(null, null, null);

                // Create an ssl socket factory with the default trust manager
                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
            }
            catch (Exception e) {
                Log.e(_logTag, "Failed setting Default SSL socket with the default trust manager. The error message is: " + e.toString());
            }

        } catch(Exception ex) {
            Log.e(_logTag, "Error in setCustomAllowAllCertsTrustManager(). The error message is: " + ex.toString());
        }
    }

    /**
     * Restores the factory saved by setCustomAllowAllCertsTrustManager. The saved value is kept,
     * so later calls restore the same factory again.
     */
    private void resetOriginTrustManager() {
        // Reset the default factory
        if(_defaultSocketFactory != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(_defaultSocketFactory);
        }
    }

    /**
     * If the base URL already starts with https, originalException is thrown at once. Otherwise
     * the scheme is switched and the stream opened; any failure there also throws
     * originalException, so the caller sees the first error.
     */
    private InputStream tryDownloadFileWithSecureProtocol(UpdateFile updateFile, String encodedFileName, Exception originalException) throws Exception {
        if(updateFile.getBaseUrl().toLowerCase()
                .startsWith("https")) {
            throw originalException;
        }

        String newUrl = updateFile.getBaseUrl().replaceFirst("(?i)^http:", "https:");
        URL secureBaseUrlToUse = new URL(newUrl + "/" + encodedFileName);

        try {
            return secureBaseUrlToUse.openStream();
        }
        catch (Exception e)
        {
            Log.e(_logTag, "Could not download file with secure protocol. The error message is: " + e.toString());
            // Rethrow the original exception
            throw originalException;
        }
    }

    /**
     * Example: header "IO error!" and footer "Update is cancelled." give those two lines, then
     * "Error msg: " with the exception's toString, then the download info and the URL, each after
     * a blank line.
     */
    private String createDownloadErrorMessage(String errorHeader, String errorFooter, Exception ex, String downloadInfo, String downloadUrl) {
        return String.format(
                "%s\n%s\n\nError msg: %s\n\nDownload information: %s\n\nURL to download: %s",
                errorHeader, errorFooter, ex.toString(), downloadInfo, downloadUrl);
    }

    /**
     * Must run on the UI thread when it can start a download, since AsyncTask.execute requires it.
     * A pending error takes priority: the download folder is cleared, the error goes to
     * onDisplayError and is reset, and the element is not read. Otherwise the status from the
     * element picks one action, and any other status does nothing.
     */
    public void processUpdate(Element el, ConnectionInfo connectionInfo) {
        _connectionInfo = connectionInfo;

        if(!_latestError.isEmpty()) {
            AutoUpdateHelper.clearDownloadFolder(_context);
            displayError(_latestError);
            _latestError = "";
            return;
        }

        AutoUpdateHelper.UpdateStatus updateStatus = AutoUpdateHelper.getUpdateStatus(el);
        if (updateStatus == AutoUpdateHelper.UpdateStatus.NotifyCheckingForUpdate) {
            fireOnDoCheckForUpdate();
        } else if (updateStatus == AutoUpdateHelper.UpdateStatus.DownloadFiles) {
            // Any running download is cancelled and the folder emptied before a new
            // UpdateInformation is built from the same element.
            cancelDownload();
            AutoUpdateHelper.clearDownloadFolder(_context);
            startDownloadFiles(new UpdateInformation(el));
        } else if (updateStatus == AutoUpdateHelper.UpdateStatus.CancelDownload) {
            cancelDownloadOnUserInteraction();
        } else if (updateStatus == AutoUpdateHelper.UpdateStatus.StartInstall) {
            // Installs from the collection built by the last download. It is null if no download
            // was ever started, which doUpdate reports as an error.
            doUpdate(_updateActionFiles);
        }
    }

    private void displayError(String error) {
        fireOnDisplayError(error);
    }

    /**
     * True while an error is stored and not yet shown by processUpdate.
     */
    public boolean hasError() {
        return !_latestError.isEmpty();
    }

    /**
     * Sets the shared static flag before checking permissions, so the flag stays set even when the
     * unknown-sources check fails. An APK cannot be installed without that setting, so the error
     * is stored and reported instead of downloading.
     */
    private void startDownloadFiles(UpdateInformation updateInformation) {
        AutoUpdateHelper.UpdateStarted = true;

        if (updateInformation.containsApkFile() && !unknownSourcesPermitted()) {
            _latestError = _context.getString(R.string.update_allow_unknown_sources_message);
            fireOnError();
            return;
        }

        // A new collection per download, so entries from an earlier attempt never reach doUpdate.
        // Delete entries go in now and downloaded ones are added in onPostExecute.
        _updateActionFiles = Collections.synchronizedCollection(new ArrayList<UpdateActionFile>());

        CollectUpdateActionFilesToDelete(updateInformation);
        download(updateInformation);
    }

    /**
     * Applies entries in collection order. Non-APK Delete and UpdateOrCreate entries are applied
     * to external files at once, and a failed replace is only logged. An APK entry with the Delete
     * action stops with an error after earlier entries were applied; with UpdateOrCreate it is
     * kept, the last one winning, and installed after the loop.
     */
    public void doUpdate(Collection<UpdateActionFile> updateActionFiles) {
        if (updateActionFiles != null) {
            UpdateActionFile apkFileAction = null;

            for (UpdateActionFile updateActionFile : updateActionFiles) {
                if (updateActionFile.getUpdateFile().isApkFile()) {
                    if (updateActionFile.getUpdateFile().getActionType() == AutoUpdateActionType.UpdateOrCreate) {
                        apkFileAction = updateActionFile;
                    } else if (updateActionFile.getUpdateFile().getActionType() == AutoUpdateActionType.Delete) {
                        _latestError = "Error! The APK file is missing! Press back button to restart the application.";
                        AutoUpdateHelper.clearDownloadFolder(_context);
                        fireOnError();
                        Log.e(_logTag, _latestError);
                        return;
                    }
                } else {
                    if (updateActionFile.getUpdateFile().getActionType() == AutoUpdateActionType.Delete) {
                        AutoUpdateHelper.deleteExternalFile(updateActionFile.getUpdateFile().getFileName(), updateActionFile.getDownloadPath(), _context);
                    } else if (updateActionFile.getUpdateFile().getActionType() == AutoUpdateActionType.UpdateOrCreate) {
                        try {
                            AutoUpdateHelper.replaceOrAddExternalFile(updateActionFile.getUpdateFile().getFileName(), updateActionFile.getDownloadPath(), _context);
                        } catch (IOException ex) {
                            Log.e(_logTag, "Failed updating file: " + updateActionFile.getUpdateFile().getFileName(), ex);
                        }
                    }
                }
            }

            if (apkFileAction != null) {
                fireOnStartedApkInstallation();

                Uri path = Uri.fromFile(new File(apkFileAction.getDownloadPath()));

                if (Build.VERSION.SDK_INT >= 24) {
                    path = FileProvider.getUriForFile(_context, _context.getApplicationContext().getPackageName() + ".provider", new File(apkFileAction.getDownloadPath()));
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, path);
                intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                // Replaces the data given to the constructor and adds the APK MIME type the
                // installer matches on.
                intent.setDataAndType(path, "application/vnd.android.package-archive");
                // NEW_TASK lets startActivity run from a non-Activity context. The read grant
                // added next lets the installer open the content URI.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                _context.startActivity(intent);
            } else {
                AutoUpdateHelper.clearDownloadFolder(_context);
                // Clears the shared flag set in startDownloadFiles once an update without an APK
                // is fully applied.
                AutoUpdateHelper.UpdateStarted = false;
                fireOnInstallationFinished();
            }
        } else {
            // Reached when StartInstall arrives before any download created the collection.
            _latestError = "Error! Nothing to install! Press back button to restart the application.";
            AutoUpdateHelper.clearDownloadFolder(_context);
            fireOnError();
            Log.e(_logTag, _latestError);
        }
    }

    /**
     * Delete entries need no download, so they are stored with an empty download path.
     */
    private void CollectUpdateActionFilesToDelete(UpdateInformation updateInformation) {
        for (UpdateFile updateFile : updateInformation.getUpdateFiles()) {
            if (updateFile.getActionType() == AutoUpdateActionType.Delete) {
                _updateActionFiles.add(new UpdateActionFile("", updateFile));
            }
        }
    }

    /**
     * Only one task runs at a time. A second request while _isDownloading is true is dropped with
     * a short toast rather than queued.
     */
    private void download(UpdateInformation updateInformation) {
        if (!_isDownloading) {
            _isDownloading = true;
            _downloadTask = new DownloadTask();
            _downloadTask.execute(updateInformation);
        } else {
            Toast.makeText(_context, _context.getString(R.string.update_download_busy), Toast.LENGTH_SHORT).show();
        }
    }

    private void cancelDownloadOnUserInteraction() {
        cancelDownload();
        fireOnDownloadCancelled();
        Log.i(_logTag, "The download process was cancelled by the user.");
    }

    /**
     * cancel(true) also interrupts the worker thread. _isDownloading is reset here at once, and
     * onCancelled resets it again and clears the folder. When nothing is downloading, the folder
     * is cleared directly.
     */
    private void cancelDownload() {
        if (_isDownloading) {
            if (_downloadTask != null) {
                _downloadTask.cancel(true);
            }

            _isDownloading = false;
        } else {
            AutoUpdateHelper.clearDownloadFolder(_context);
        }
    }

    /**
     * Each fire method calls every registered listener in turn on the calling thread.
     */
    private void fireOnDownloadedFilesFinished() {
        for (AutoUpdateEventListener autoUpdateEventListener : _autoUpdateEventListeners) {
            autoUpdateEventListener.onDownloadedFilesFinished();
        }
    }

    private void fireOnStartedApkInstallation() {
        for (AutoUpdateEventListener autoUpdateEventListener : _autoUpdateEventListeners) {
            autoUpdateEventListener.onStartedApkInstallation();
        }
    }

    private void fireOnInstallationFinished() {
        for (AutoUpdateEventListener autoUpdateEventListener : _autoUpdateEventListeners) {
            autoUpdateEventListener.onInstallationFinished();
        }
    }

    private void fireOnDownloadCancelled() {
        for (AutoUpdateEventListener autoUpdateEventListener : _autoUpdateEventListeners) {
            autoUpdateEventListener.onDownloadCancelled();
        }
    }

    private void fireOnError() {
        for (AutoUpdateEventListener autoUpdateEventListener : _autoUpdateEventListeners) {
            autoUpdateEventListener.onUpdateError();
        }
    }

    private void fireOnDisplayError(String error) {
        for (AutoUpdateEventListener autoUpdateEventListener : _autoUpdateEventListeners) {
            autoUpdateEventListener.onDisplayError(error);
        }
    }

    private void fireOnDoCheckForUpdate() {
        for (AutoUpdateEventListener autoUpdateEventListener : _autoUpdateEventListeners) {
            autoUpdateEventListener.onDoCheckForUpdate();
        }
    }

    /**
     * Outcome of downloadAsync. An empty error means success or a cancel; a non-empty error always
     * comes with a null list.
     */
    private class DownloadTaskResult {
        private List<UpdateActionFile> _updateActionFiles;
        private String _error;

        public DownloadTaskResult(List<UpdateActionFile> updateActionFiles, String error) {
            _updateActionFiles = updateActionFiles;
            _error = error;
        }

        public String getError() {
            return _error;
        }

        public List<UpdateActionFile> getUpdateActionFiles() {
            return _updateActionFiles;
        }
    }

    /**
     * Runs downloadAsync on a background thread with the UpdateInformation as the first parameter.
     * AsyncTask then calls either onPostExecute or onCancelled on the UI thread, never both.
     */
    public class DownloadTask extends AsyncTask<Object, Integer, DownloadTaskResult> {
        @Override
        protected DownloadTaskResult doInBackground(Object... params) {
            UpdateInformation updateInformation = (UpdateInformation) params[0];

            return downloadAsync(updateInformation);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(DownloadTaskResult result) {
            // A non-empty error is stored for hasError and processUpdate, and the partial
            // downloads are removed. Otherwise the downloaded entries join the Delete entries
            // already collected, and listeners are told the files are ready.
            if (!result.getError().isEmpty()) {
                _latestError = result.getError();
                AutoUpdateHelper.clearDownloadFolder(_context);
                fireOnError();
            } else {
                _updateActionFiles.addAll(result.getUpdateActionFiles());
                fireOnDownloadedFilesFinished();
            }
        }

        @Override
        protected void onCancelled() {
            // Called instead of onPostExecute after a cancel, even if downloadAsync returned
            // normally. It drops partial files and lets download start a new task.
            AutoUpdateHelper.clearDownloadFolder(_context);
            _isDownloading = false;
        }
    }
}
