/*
 * Drives barcode input through the app under Robolectric and checks both what the user sees and
 * what a local AppServer received. Each test gets a fresh server in setUp, and tearDown closes it
 * and resets the static Honeywell and Intermec scanner state so no test leaks into the next. Scans
 * arrive by the routes a device uses: DataWedge-style broadcasts, key events from a wedge scanner,
 * and scan calls on the two AidcManager classes. sessionOnScanScreen opens the scanner form before
 * scanning, and reads() gives back the barcode text of every read event the server got, in arrival
 * order.
 */
package e.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import e.client.config.DeviceSettingsScannerUse;
import e.client.config.DeviceSettingsScannerWedge;

/**
 * Barcodes from each kind of scanner, sent as the device sends them, reach the test screen, the
 * session's scanner screen (stubs/appserver/screens: Scan, btnScan.xml, StateScan.xml), the login
 * screens and the settings import.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanningTest {
    /**
     * Captures the text attribute of a StateScan read event; the attributes must appear in exactly
     * this order (source, type, text) to match.
     */
    private static final Pattern READ = Pattern.compile("<event source=\"StateScan\" type=\"read\" text=\"([^\"]*)\"");
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // As Android 14 does for an app targeting SDK 34: a receiver registered at run time for
        // other apps' broadcasts must say that it is exported.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        // Port 0 lets the server take any free port, which the tests read back through getPort().
        server = new AppServer(0, new File("stubs/appserver/screens"));
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        // Cleared here so that later test classes in the same JVM do not inherit the stricter
        // receiver check.
        System.clearProperty("robolectric.validateReceiverExportFlags");
        // Undoes the device lists that honeywellScanIsRead sets, so that a Honeywell scanner is
        // not present in the other tests.
        com.honeywell.aidc.AidcManager.setDevice(Collections.emptyList(), Collections.emptyList());
        com.intermec.aidc.AidcManager.setServiceAvailable(false);
    }

    /** A DataWedge scan, as the Zebra device broadcasts it to the action set in Preferences. */
    private static void zebraScan(String barcode) {
        // The action is the app's default value for the Zebra intent preference, so the scan
        // reaches the app only while that default is in force.
        Intent intent = new Intent(AppRun.app().getString(R.string.preferences_zebra_intent_defaultvalue));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The barcode text travels in the DataWedge data_string extra.
        intent.putExtra("com.symbol.datawedge.data_string", barcode);
        AppRun.app().sendBroadcast(intent);
    }

    /**
     * Sets the auto-detect flag and turns on the one named scanner; any other name turns none on,
     * but the auto-detect flag is still saved.
     */
    private static void chooseScanner(boolean autoDetect, String scanner) {
        DeviceSettingsScannerUse settings = new DeviceSettingsScannerUse(AppRun.app());
        settings.setAutoDetectScanner(autoDetect, false);
        if (scanner.equals("Honeywell")) {
            settings.setUseHoneywellScanner(true, false);
        } else if (scanner.equals("Intermec")) {
            settings.setUseIntermecScanner(true, false);
        } else if (scanner.equals("Motorola")) {
            settings.setUseMotorolaScanner(true, false);
        }
        settings.saveChanges();
    }

    /** A session on the scanner form ("Scan" on the first screen). */
    private EClientActivity sessionOnScanScreen() {
        EClientActivity activity = AppRun.session(server.getPort(), "demo").get();
        // Waits for the first screen so the tap on "Scan" does not happen before there are buttons
        // to tap.
        AppRun.waitFor("first screen", () -> activity._screen != null);
        AppRun.tap(activity, "Scan");
        // Scans sent before this text is visible would come before the scanner form is shown.
        AppRun.waitFor("scan screen", () -> AppRun.visibleTexts(activity).contains("Scan a barcode"));
        return activity;
    }

    /**
     * Takes only the first read event of each received document, and skips documents without one,
     * so an empty list means no read was posted.
     */
    private List<String> reads() {
        List<String> reads = new ArrayList<>();
        for (String document : server.received()) {
            Matcher m = READ.matcher(document);
            if (m.find()) {
                reads.add(m.group(1));
            }
        }
        return reads;
    }

    private void assertShown(EClientActivity activity, String barcode) {
        // Waits until some visible text is exactly "Scanned: " followed by the barcode, e.g.
        // "Scanned: 3333".
        AppRun.waitFor("the scanned " + barcode, () -> AppRun.visibleTexts(activity).contains("Scanned: " + barcode));
    }

    @Test
    public void testBarcodeShowsEachScan() {
        ChooseSystemsActivity list = Robolectric.buildActivity(ChooseSystemsActivity.class).setup().get();
        Menu menu = shadowOf(list).getOptionsMenu();
        MenuItem item = null;
        for (int i = 0; i < menu.size(); i++) {
            // The item is found by its title; if no item has this title, item stays null and the
            // test fails at isEnabled.
            if (menu.getItem(i).getTitle().toString().equals("Test barcode")) {
                item = menu.getItem(i);
            }
        }
        assertTrue(item.isEnabled());
        shadowOf(list).clickMenuItem(item.getItemId());
        TestBarcodeActivity test = AppRun.follow(list, TestBarcodeActivity.class).get();

        zebraScan("4006381333931");
        zebraScan("ABC");
        // Runs the main looper so that both broadcasts are delivered before the text is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Newest scan first, each followed by its length: "ABC" has 3 characters and
        // "4006381333931" has 13.
        assertEquals("ABC (3)\n4006381333931 (13)\n", ((TextView) test.findViewById(R.id.testBarcodeText)).getText().toString());
    }

    @Test
    public void zebraScanIsReadOnlyOnAScannerFormAndBufferedWhileAPostIsPending() {
        EClientActivity activity = AppRun.session(server.getPort(), "demo").get();
        AppRun.waitFor("first screen", () -> activity._screen != null);
        // Sent while the first screen is not a scanner form; the empty reads() below shows that it
        // was not posted.
        zebraScan("1111");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), reads());

        AppRun.tap(activity, "Scan");
        AppRun.waitFor("scan screen", () -> AppRun.visibleTexts(activity).contains("Scan a barcode"));
        // Two scans with no idle between them: the second must wait while the first post is
        // pending, yet both are read in order.
        zebraScan("2222");
        zebraScan("3333");
        // Waiting until the last scan is shown means both posts have been answered before reads()
        // is checked.
        assertShown(activity, "3333");
        assertEquals(Arrays.asList("2222", "3333"), reads());
    }

    @Test
    public void aFullBufferIsTold() {
        EClientActivity activity = sessionOnScanScreen();
        // Sends 102 scans, B0 through B101 (i runs 0 to 101 inclusive), without idling the looper,
        // so they pile up behind the pending post.
        for (int i = 0; i <= 101; i++) {
            zebraScan("B" + i);
        }
        AppRun.waitFor("the scans", () -> ShadowToast.getLatestToast() != null);
        assertEquals(AppRun.app().getString(R.string.BarcodeBufferFull), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void motorolaScanIsRead() {
        // Auto-detect is off, so Motorola is the scanner the settings name explicitly.
        chooseScanner(false, "Motorola");
        EClientActivity activity = sessionOnScanScreen();

        Intent intent = new Intent(AppRun.app().getString(R.string.preferences_motorola_et1_intent_defaultvalue));
        // The Motorola route uses the motorolasolutions extra key, not the com.symbol one that
        // zebraScan uses.
        intent.putExtra("com.motorolasolutions.emdk.datawedge.data_string", "5555");
        AppRun.app().sendBroadcast(intent);

        assertShown(activity, "5555");
    }

    @Test
    public void wedgeKeysArriveAsOneBarcodeAndAreNotTyped() {
        DeviceSettingsScannerWedge wedge = new DeviceSettingsScannerWedge(AppRun.app());
        wedge.setUseWedgeScanner(true, true);
        EClientActivity activity = sessionOnScanScreen();

        // The key events a wedge scanner types, as "adb shell input text" sends them.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("~a12\n".toCharArray())) {
            activity.dispatchKeyEvent(key);
        }
        // The form's text box stays empty, so none of the wedge keys were typed into it.
        assertEquals("", AppRun.find(activity.getWindow().getDecorView(), EditText.class).getText().toString());

        // The barcode arrives as "a12": the leading ~ and the closing newline frame the scan and
        // are not part of it.
        assertShown(activity, "a12");
        assertEquals(Collections.singletonList("a12"), reads());
    }

    @Test
    public void honeywellScanIsRead() {
        // Gives the Honeywell manager a device to report before the session starts.
        com.honeywell.aidc.AidcManager.setDevice(Collections.singletonList("dcs.scanner.imager"), Collections.singletonList("DEFAULT"));
        chooseScanner(false, "Honeywell");
        EClientActivity activity = sessionOnScanScreen();

        // The scan data carries the "]E0" prefix given as the second argument; the shown barcode
        // is the data without it: "]E04006381333931" becomes "4006381333931".
        com.honeywell.aidc.AidcManager.scan("]E04006381333931", "]E0");

        assertShown(activity, "4006381333931");
    }

    @Test
    public void intermecScanIsRead() {
        com.intermec.aidc.AidcManager.setServiceAvailable(true);
        chooseScanner(false, "Intermec");
        EClientActivity activity = sessionOnScanScreen();

        // Likewise, "]C1ABC-123" with prefix "]C1" shows as "ABC-123".
        com.intermec.aidc.AidcManager.scan("]C1ABC-123", "]C1");

        assertShown(activity, "ABC-123");
    }

    @Test
    public void loginCodeFillsUserAndPasswordAndLogsIn() {
        AppRun.pointSystemAt("Stand-in", "127.0.0.1", server.getPort(), "UserPassword");
        ChooseSystemsActivity list = Robolectric.buildActivity(ChooseSystemsActivity.class).setup().get();
        LoginUserPasswordActivity login = Robolectric.buildActivity(LoginUserPasswordActivity.class, AppRun.tapSystem(list, "Stand-in")).setup().get();

        // One code carries both the user part and the password part; the asserts below show both
        // fields filled and the login going on to start EClientActivity for a result.
        zebraScan("U1annaP1secret");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("anna", ((EditText) login.findViewById(R.id.editTextTextLogin)).getText().toString());
        assertEquals("secret", ((EditText) login.findViewById(R.id.editTextTextPassword)).getText().toString());
        assertEquals(EClientActivity.class.getName(), shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void emailCodeFillsTheOpenIdLogin() {
        AppRun.pointSystemAt("Stand-in", "127.0.0.1", server.getPort(), "OpenId");
        ChooseSystemsActivity list = Robolectric.buildActivity(ChooseSystemsActivity.class).setup().get();
        LoginOpenIdActivity login = Robolectric.buildActivity(LoginOpenIdActivity.class, AppRun.tapSystem(list, "Stand-in")).setup().get();

        // The E1 code fills the OpenId login field with the e-mail address.
        zebraScan("E1anna@example.com");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("anna@example.com", ((EditText) login.findViewById(R.id.editTextTextLogin)).getText().toString());
    }

    @Test
    public void importTakesAScannedUrl() {
        Intent intent = new Intent(AppRun.app(), ImportSettingsActivity.class);
        // Three input strings that the import screen is opened with; the test checks only that a
        // scanned URL lands in the URL field.
        intent.putExtra(ImportSettingsActivity.ImportInputData, new String[] {"Extend", "host", "Plant"});
        ImportSettingsActivity activity = Robolectric.buildActivity(ImportSettingsActivity.class, intent).setup().get();

        zebraScan("http://settings.example/Plant.xml");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("http://settings.example/Plant.xml", ((EditText) activity.findViewById(R.id.etImportUrl)).getText().toString());
    }
}
