/*
 * Exercises auto update end to end. Most tests start an AppServer on the screens folder, serve the
 * HTTP folder when a download should succeed, and log in through AppRun.session. They then tap
 * through the server's Update screens and wait on the XML posts the server received. postSources
 * reduces those posts to their event sources, so tests can assert which events came and in what
 * order. The drop-folder test goes through the launcher instead. @After closes the server and
 * resets static state that would otherwise carry into the next test.
 */
package e.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import appserver.AppServer;
import e.client.autoupdate.AutoUpdateHelper;
import e.client.autoupdate.Encrypt;
import e.client.autoupdate.MdmUpdateManager;
import e.client.config.BaseSettings;
import e.client.config.DeviceSettingsAutoUpdate;
import e.client.config.DeviceSettingsSounds;

/**
 * Auto update: the stand-in server offers files on its screens (stubs/appserver/screens, Update)
 * from its HTTP folder (stubs/appserver/http); the device-management drop folder X2.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {
    /**
     * Files offered for download; tests compare what the app installs against these originals.
     */
    private static final File HTTP = new File("stubs/appserver/http");

    /**
     * Port 0 lets the server take any free port; getPort gives the real one, which AppRun.session
     * points the system at.
     */
    private final AppServer server;
    private EClientActivity session;

    /**
     * JUnit builds a new instance for each test method, so each test gets its own server and an
     * empty received list.
     */
    public AutoUpdateTest() throws Exception {
        server = new AppServer(0, new File("stubs/appserver/screens"));
    }

    @After
    public void stop() throws Exception {
        // Closed first so no late request from the app reaches a server whose test has ended.
        server.close();
        // The app's process ends with the update (or the installer replaces it).
        AutoUpdateHelper.UpdateStarted = false;
        // FileProvider caches its roots per authority in a static map, which outlives this test's folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void settingsFileFromServerIsInstalledAndReportedWithItsNewHash() throws Exception {
        // Must come before logIn so the offered files have a download address; the failed-download
        // test leaves it out on purpose.
        server.serveHttp(0, HTTP);
        logIn();
        // The taps follow the server's screens: Update, then the offer.
        AppRun.tap(session, "Update");
        AppRun.tap(session, "Sounds");
        // Install is tapped only after DownloadFinished was posted, so the file is on the device
        // before installing starts.
        waitForPost("DownloadFinished");
        AppRun.tap(session, "Install");
        waitForPost("InstallFinished");

        // Settings files land in the base settings folder; the test compares the whole content
        // with the offered file.
        File installed = new File(BaseSettings.GetBaseSettingsLocation(AppRun.app()), "device_sounds.settings");
        File offered = new File(HTTP, "device_sounds.settings");
        assertEquals(new String(Files.readAllBytes(offered.toPath())), new String(Files.readAllBytes(installed.toPath())));

        // A second session is needed because terminal information is sent when a session starts;
        // the first session's document is the first of the two counted below.
        AppRun.session(server.getPort(), "demo");
        AppRun.waitFor("the next terminalinformation", () -> documents("<terminalinformation>").size() == 2);
        // get(1) is the second session's document, which must report the installed file with the
        // SHA-256 of the offered file.
        assertTrue(documents("<terminalinformation>").get(1).contains(
                "fileName=\"device_sounds.settings\" hash=\"" + Encrypt.getSha256(offered) + "\""));
    }

    @Test
    public void fileMarkedDeleteIsRemoved() throws Exception {
        server.serveHttp(0, HTTP);
        // Changing a sound setting writes device_sounds.settings into the custom settings folder;
        // the next assertion confirms it is there before the update removes it.
        new DeviceSettingsSounds(AppRun.app()).setEnableSoundSuccess(false, true);
        File sounds = new File(BaseSettings.GetCustomSettingsLocation(AppRun.app()), "device_sounds.settings");
        assertTrue(sounds.isFile());
        logIn();
        AppRun.tap(session, "Update");
        AppRun.tap(session, "Remove sounds");
        waitForPost("DownloadFinished");
        AppRun.tap(session, "Install");
        waitForPost("InstallFinished");
        assertFalse(sounds.exists());
    }

    @Test
    public void apkFromServerIsHandedToTheInstallerThroughTheFileProvider() throws Exception {
        // On Android 8 and later installing unknown apps is allowed per app, and this setting reads 1.
        Settings.Secure.putInt(AppRun.app().getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        server.serveHttp(0, HTTP);
        logIn();
        AppRun.tap(session, "Update");
        AppRun.tap(session, "App");
        waitForPost("DownloadFinished");
        AppRun.tap(session, "Install");
        // For an APK the app posts ApkInstallStarted instead of InstallFinished and starts the
        // system installer.
        waitForPost("ApkInstallStarted");

        // The installer is the next activity the session started.
        Intent installer = shadowOf(session).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The content URI comes from the app's FileProvider authority, and the read grant lets the
        // installer open it.
        assertEquals("e.client.provider", installer.getData().getAuthority());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver proves the URI maps onto the downloaded APK, whose
        // test content is this one line.
        assertEquals("stand-in app package\n",
                new String(AppRun.app().getContentResolver().openInputStream(installer.getData()).readAllBytes()));
        // The whole post sequence is checked, so any extra event such as InstallFinished would
        // fail the test.
        assertEquals(List.of("btnUpdate", "btnUpdateApp", "DownloadFinished", "btnUpdateInstall", "ApkInstallStarted"), postSources());
    }

    @Test
    public void cancellingTheDownloadPostsDownloadCancelled() throws Exception {
        server.serveHttp(0, HTTP);
        logIn();
        AppRun.tap(session, "Update");
        AppRun.tap(session, "Sounds");
        waitForPost("DownloadFinished");
        // Cancelling after the download finished must post DownloadCancelled and show the server's
        // cancelled screen.
        AppRun.tap(session, "Cancel");
        waitForPost("DownloadCancelled");
        AppRun.waitFor("the cancelled screen", () -> AppRun.visibleTexts(session).contains("Update cancelled"));
    }

    @Test
    public void failedDownloadPostsUpdateErrorAndShowsTheError() {
        // No HTTP folder is served, so the offered file has no address to download from.
        logIn();
        AppRun.tap(session, "Update");
        AppRun.tap(session, "Sounds");
        waitForPost("UpdateError");
        // Only the start of the message is fixed; the rest of the error text may vary.
        AppRun.waitFor("the error", () -> AppRun.visibleTexts(session).stream().anyMatch(t -> t.startsWith("Malformed url error!")));
        // Shows the failure happened before any download completed.
        assertFalse(postSources().contains("DownloadFinished"));
    }

    @Test
    public void filesDroppedIntoTheX2FolderAreInstalledOnReturnToTheSystemList() throws Exception {
        // The launcher run grants the storage permissions before files are copied into the drop
        // folder.
        ActivityController<ChooseSystemsActivity> list = AppRun.startFromLauncher();
        File drop = new File(MdmUpdateManager.getMdmImportFolder(), "device_sounds.settings");
        // Files.copy throws if the target exists, so the drop folder must hold no such file
        // beforehand.
        Files.copy(new File(HTTP, "device_sounds.settings").toPath(), drop.toPath());
        Files.copy(new File(HTTP, "x2client.apk").toPath(), new File(drop.getParentFile(), "x2client.apk").toPath());

        // Pausing and resuming the list counts as returning to it, which is when the drop folder
        // is processed.
        list.pause().resume();

        File installed = new File(BaseSettings.GetBaseSettingsLocation(AppRun.app()), "device_sounds.settings");
        // Hashes are compared instead of content, using the same Encrypt.getSha256 the app reports
        // with.
        assertEquals(Encrypt.getSha256(new File(HTTP, "device_sounds.settings")), Encrypt.getSha256(installed));
        // The dropped file is removed once installed.
        assertFalse(drop.exists());
        // The APK from the drop folder is handed to the installer from the system list, not from a
        // session.
        Intent installer = shadowOf(list.get()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("stand-in app package\n",
                new String(AppRun.app().getContentResolver().openInputStream(installer.getData()).readAllBytes()));
    }

    @Test
    public void emptyAutoUpdateProfileStopsTheConnectionWithItsMessage() {
        // An empty profile must stop the connection before it starts.
        new DeviceSettingsAutoUpdate(AppRun.app()).setAutoUpdateProfile("", true);
        session = AppRun.session(server.getPort(), "demo").get();
        AppRun.waitFor("the message", () -> AppRun.visibleTexts(session).contains(
                session.getString(R.string.autoupdate_profile_is_missing)));
        // Nothing was received, so the app stopped before sending its first document.
        assertTrue(server.received().isEmpty());
    }

    /**
     * A non-null _screen means the server's first screen is shown, so taps can begin.
     */
    private void logIn() {
        session = AppRun.session(server.getPort(), "demo").get();
        AppRun.waitFor("the first screen", () -> session._screen != null);
    }

    private void waitForPost(String source) {
        AppRun.waitFor("the post of " + source, () -> postSources().contains(source));
    }

    /**
     * Keeps the received documents that contain the text, in the order the server got them.
     */
    private List<String> documents(String containing) {
        return server.received().stream().filter(d -> d.contains(containing)).collect(Collectors.toList());
    }

    private List<String> postSources() {
        // (?s) lets .* cross line breaks, and the greedy leading .* makes the capture take the
        // last event element in a document. For example, a post containing event
        // source="btnUpdate" maps to "btnUpdate". A document without that pattern is returned
        // whole.
        return documents("<post ").stream().map(d -> d.replaceAll("(?s).*<event source=\"([^\"]*)\".*", "$1"))
                .collect(Collectors.toList());
    }
}
