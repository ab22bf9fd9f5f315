/*
 * Runs glove-scanner sessions against an AppServer and the SdkService test service, bound as the
 * companion app's component. Before each test, setUp starts a new server, registers the service
 * binder and turns the scanner preference on. Tests connect devices through SdkService, log in and
 * tap through the server's screens. They then check what the app asked of the glove (told,
 * triggerBlocked) and what the server received (posted, terminalInformation). SdkService's push
 * and fail methods play the glove's side: barcodes, button presses, trigger changes and refused
 * screens.
 */
package e.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import de.valtalor.aidlconnect.v1.proto.ApiObjects;
import de.valtalor.aidlconnect.v1.proto.ApiObjects.Request.BundleCase;
import de.valtalor.core.sdk.SdkService;

/** The glove scanner in a session: the stand-in server and the companion app's stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class GloveTest {
    /**
     * Rebuilt in setUp for every test.
     */
    private AppServer server;
    private EClientActivity session;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes a free port, which logIn passes to AppRun.session.
        server = new AppServer(0, new File("stubs/appserver/screens"));
        // The companion app's service, bound for its component as on a device.
        ComponentName companion = new ComponentName("de.valtalor.connect", "de.valtalor.core.sdk.SdkService");
        // Binding with the companion's component yields the binder the app would get on a device.
        IBinder service = Robolectric.setupService(SdkService.class).onBind(new Intent().setComponent(companion));
        // Registers that binder, so the app's bindService for this component reaches SdkService
        // without the companion app installed.
        shadowOf(AppRun.app()).setComponentNameAndServiceForBindService(companion, service);
        // Preferences: "ValtaLor scanner" on.
        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // One click switches the scanner preference on; the setting must be on before any session
        // starts.
        prefs.findViewById(R.id.pref_valtalor_scanner_enabled).performClick();
        // Back leaves the preferences screen as a user would after the change.
        prefs.onBackPressed();
    }

    @After
    public void tearDown() throws Exception {
        // Frees the port so the next test's server starts clean.
        server.close();
    }

    private void logIn() {
        // A new session each call; the test uses the last one.
        session = AppRun.session(server.getPort(), "demo").get();
        AppRun.waitFor("the first screen", () -> session._screen != null);
    }

    /** What the glove was told, of one kind, in order. */
    private static List<ApiObjects.Request> told(BundleCase kind) {
        // Filters everything the app sent to the SDK by request kind and keeps the sending order.
        return SdkService.received().stream().filter(r -> r.getBundleCase() == kind).collect(Collectors.toList());
    }

    /** True when the last trigger request blocked the trigger, false when it unblocked it. */
    private static Boolean triggerBlocked() {
        // Only the most recent block-triggers request counts.
        List<ApiObjects.Request> blocks = told(BundleCase.BLOCK_TRIGGERS_BUNDLE);
        // Returns null before any such request, which is why callers compare with Boolean.TRUE or
        // Boolean.FALSE instead of unboxing. A last request with one or more blocked triggers
        // gives true; one with none gives false.
        return blocks.isEmpty() ? null : blocks.get(blocks.size() - 1).getBlockTriggersBundle().getBlockedCount() > 0;
    }

    private static void connectGlove() throws Exception {
        // Both device types are connected before logIn, so the session starts with the glove
        // present and skips the pairing dialog.
        SdkService.connectDevice(ApiObjects.DeviceType.MARK2);
        SdkService.connectDevice(ApiObjects.DeviceType.DEVICE3);
    }

    /** The terminal information the last session sent. */
    private String terminalInformation() {
        // Keeps only the documents holding terminal information; the last is the newest session's.
        List<String> infos = server.received().stream().filter(d -> d.contains("<terminalinformation>")).collect(Collectors.toList());
        // Throws if no session sent terminal information yet, so call it only after logIn.
        return infos.get(infos.size() - 1);
    }

    private boolean posted(String event) {
        // A plain substring match across every received document.
        return server.received().stream().anyMatch(d -> d.contains(event));
    }

    @Test
    public void withNoGloveThePairingDialogStartsPairingAndTheConnectedGlovesTriggerIsUnblocked() {
        logIn();

        // With no glove connected, the session opens the pairing dialog on its own.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(session.getString(R.string.valtalor_pair_scanner_message), shadowOf(dialog).getMessage().toString());
        // Accepting the dialog must send exactly one start-pairing request and then unblock the
        // trigger.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AppRun.waitFor("the trigger unblocked", () -> Boolean.FALSE.equals(triggerBlocked()));
        assertEquals(1, told(BundleCase.START_PAIRING_BUNDLE).size());
    }

    @Test
    public void aBarcodeFromTheGloveIsPostedAsRead() throws Exception {
        connectGlove();
        logIn();
        // The first screen's Glove control leads to the scanning screen the tests work on.
        AppRun.tap(session, "Glove");

        // The glove reports an EAN13 barcode.
        SdkService.pushBarcode("4006381333931", "EAN13");

        // The barcode reaches the server as a read event from StateGlove, and the server answers
        // with a screen showing it.
        AppRun.waitFor("the barcode posted", () -> posted("source=\"StateGlove\" type=\"read\" text=\"4006381333931\""));
        AppRun.waitFor("the next screen", () -> AppRun.visibleTexts(session).contains("Scanned: 4006381333931"));
    }

    @Test
    public void aScreenWithTheScannerOffBlocksTheTriggerAndOnAgainUnblocksIt() throws Exception {
        connectGlove();
        logIn();
        AppRun.tap(session, "Glove");
        // Entering the scanning screen unblocks the trigger.
        AppRun.waitFor("the trigger unblocked", () -> Boolean.FALSE.equals(triggerBlocked()));

        // A screen with the scanner off makes the app block the trigger.
        AppRun.tap(session, "Scanner off");
        AppRun.waitFor("the trigger blocked", () -> Boolean.TRUE.equals(triggerBlocked()));
        // The glove lifts the block itself: the app puts it back.
        int blocks = told(BundleCase.BLOCK_TRIGGERS_BUNDLE).size();
        // The glove reports its triggers unblocked without being asked.
        SdkService.pushTriggersUnblocked();
        AppRun.waitFor("the trigger blocked again", () -> told(BundleCase.BLOCK_TRIGGERS_BUNDLE).size() > blocks);
        // The new request must be a block again.
        assertTrue(triggerBlocked());

        // Leaving for a screen with the scanner on unblocks the trigger.
        AppRun.tap(session, "Back");
        AppRun.waitFor("the trigger unblocked", () -> Boolean.FALSE.equals(triggerBlocked()));
    }

    @Test
    public void extraInformationIsShownOnTheGlovesDisplayWithItsFeedbackAndARefusalIsShown() throws Exception {
        connectGlove();
        logIn();
        AppRun.tap(session, "Glove");

        // The app mirrors the screen's extra information onto the glove's display.
        AppRun.waitFor("the glove's screen", () -> !told(BundleCase.SET_SCREEN_BUNDLE).isEmpty());
        ApiObjects.SetScreenRequest screen = told(BundleCase.SET_SCREEN_BUNDLE).get(0).getSetScreenBundle();
        // Template id, refresh type, field count and field 1 come from the scanning screen's extra
        // information.
        assertEquals("PG3", screen.getTemplateId());
        assertEquals(ApiObjects.SetScreenRequest.RefreshType.PARTIAL_REFRESH, screen.getRefreshType());
        assertEquals(3, screen.getTemplateFieldsCount());
        assertEquals("Item", screen.getTemplateFields(1).getHeader());
        assertEquals("Gloves", screen.getTemplateFields(1).getContent());
        AppRun.waitFor("the success feedback", () -> !told(BundleCase.FEEDBACK_BUNDLE).isEmpty());
        // Showing the screen also sends a predefined feedback, whose id must be 1.
        assertEquals(1, told(BundleCase.FEEDBACK_BUNDLE).get(0).getFeedbackBundle().getPredefinedFeedbackId());

        // The SDK refuses the next set-screen request with this message.
        SdkService.failNextScreen("Display busy");
        AppRun.tap(session, "Book");
        // Tapping Book sends a new glove screen, whose refusal is shown as a toast; String.valueOf
        // turns a missing toast into "null" and avoids a null check.
        AppRun.waitFor("the refusal shown", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Setting the screen failed"));
    }

    @Test
    public void aGloveButtonPressClicksTheScreensActionButton() throws Exception {
        connectGlove();
        logIn();
        AppRun.tap(session, "Glove");

        // A press of glove button 1 is handled as a click on the screen's action button.
        SdkService.pushButtonPress(1);

        // The click reaches the server as an externaldevicedoubleclick event from gloveBook.
        AppRun.waitFor("the button posted", () -> posted("source=\"gloveBook\" type=\"externaldevicedoubleclick\""));
        // At least two feedback requests: one when the Glove screen is entered, as in the test
        // above, and one after the press.
        AppRun.waitFor("the success feedback", () -> told(BundleCase.FEEDBACK_BUNDLE).size() >= 2);
    }

    @Test
    public void whenTheServerEndsTheSessionTheGloveShowsTheDisconnectedNotice() throws Exception {
        connectGlove();
        logIn();

        // The server's Log out ends the session.
        AppRun.tap(session, "Log out");

        // Waits for both the notice screen and its feedback, which may arrive in either order.
        AppRun.waitFor("the notice", () -> !told(BundleCase.SET_SCREEN_BUNDLE).isEmpty() && !told(BundleCase.FEEDBACK_BUNDLE).isEmpty());
        ApiObjects.SetScreenRequest screen = told(BundleCase.SET_SCREEN_BUNDLE).get(0).getSetScreenBundle();
        // The disconnected notice is a full-refresh PG2 screen whose first two fields carry the
        // texts the test expects.
        assertEquals("PG2", screen.getTemplateId());
        assertEquals(ApiObjects.SetScreenRequest.RefreshType.FULL_REFRESH, screen.getRefreshType());
        assertEquals("Demo App\u00AE", screen.getTemplateFields(0).getContent());
        assertEquals("Example Company", screen.getTemplateFields(1).getContent());
        // The notice's feedback id must be 3.
        assertEquals(3, told(BundleCase.FEEDBACK_BUNDLE).get(0).getFeedbackBundle().getPredefinedFeedbackId());
    }

    @Test
    public void showExtraInformationMakesTheTerminalAdvertiseTheGlove() {
        // Each click on this preference flips it; after the first click, the session's terminal
        // information must lack the extra-information entry.
        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        prefs.findViewById(R.id.pref_valtalor_show_extra_display_info_enabled).performClick();
        prefs.onBackPressed();
        logIn();
        assertFalse(terminalInformation().contains("extraInfoImplementation"));

        // The second click flips it back; the new session's terminal information must name the
        // implementation.
        prefs = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        prefs.findViewById(R.id.pref_valtalor_show_extra_display_info_enabled).performClick();
        prefs.onBackPressed();
        // A second logIn starts a new session on the same server, and terminalInformation reads
        // the newest document.
        logIn();
        assertTrue(terminalInformation().contains("<extraInfoImplementation>ValtaLor</extraInfoImplementation>"));
    }
}
