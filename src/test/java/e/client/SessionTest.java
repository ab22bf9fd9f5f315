/*
 * Robolectric tests that drive an EClientActivity session against an AppServer, which is rebuilt
 * for every test from the screens in stubs/appserver/screens and closed after it. Most tests call
 * logIn first. That helper opens a session as "demo" and waits until the first screen is set. The
 * tests then act on the activity and check two things: what the server received, read through
 * received() and the lastPost helper, and what the activity shows. The server and the session run
 * on other threads than the test, so each check on their results waits through AppRun.waitFor
 * instead of reading once.
 */
package e.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import e.client.common.IScreen;
import e.client.config.FunctionKeyDeviceSettings;

/** A session against the stand-in application server, from the login screen on. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * TemporaryFolder makes a fresh directory for each test and deletes it afterwards. Only the
     * invalid login test writes screens into it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppServer server;
    /**
     * Kept so a test can apply a configuration change and then fetch the recreated activity
     * through get().
     */
    private ActivityController<EClientActivity> controller;
    /**
     * The activity as first created. After a recreation it differs from controller.get().
     */
    private EClientActivity session;

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed here, and the tests reach the server only through getPort(). The
        // screens path is relative to the working directory of the test run.
        server = new AppServer(0, new File("stubs/appserver/screens"));
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    /**
     * Every test that uses session or controller must call this first. _screen stays null until
     * the server's first screen has been handled, so the wait also covers the login exchange.
     */
    private void logIn() {
        controller = AppRun.session(server.getPort(), "demo");
        session = controller.get();
        AppRun.waitFor("the first screen", () -> session._screen != null);
    }

    /**
     * Scans the received documents newest first and returns the latest one containing "<post ", or
     * null when none has come yet. For example, with [login, post A, post B] it returns post B.
     * The back key test waits on that null.
     */
    private String lastPost() {
        List<String> received = server.received();
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).contains("<post ")) {
                return received.get(i);
            }
        }
        return null;
    }

    @Test
    public void loginShowsTheFirstScreenWithItsControls() {
        logIn();

        assertEquals("Hello", session.getActionBar().getTitle());
        List<String> texts = AppRun.visibleTexts(session);
        assertTrue(texts.toString(), texts.contains("Your name:") && texts.contains("OK") && texts.contains("Log out"));
        // The first document the server received is the login. The loginData check covers only the
        // user name up to the ';'.
        String login = server.received().get(0);
        assertTrue(login, login.contains("<loginMode>UserPassword</loginMode>") && login.contains("<loginData>demo;"));
    }

    @Test
    public void aUserNameWithXmlCharactersIsSentEscaped() {
        // The name holds &, < and >. Each one must arrive as its XML entity (&amp;, &lt;, &gt;),
        // or the login document would not be well formed.
        controller = AppRun.session(server.getPort(), "R&D <1>");
        session = controller.get();
        AppRun.waitFor("the first screen", () -> session._screen != null);

        String login = server.received().get(0);
        assertTrue(login, login.contains("<loginData>R&amp;D &lt;1&gt;;"));
    }

    @Test
    public void theFirstScreenStaysWhenTheConnectThreadIsHeldAfterConnecting() throws Exception {
        // A busy device's scheduler holds the connect thread for a second after its "Connected" log line.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            // Only the "Connected" line blocks, and it blocks whichever thread logs it, for 1000
            // ms. Every other log line is dropped.
            @Override
            public void println(String line) {
                if (line.endsWith("ClientLayout: Connected")) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        };
        // The finally block resets ShadowLog.stream to null, so later tests do not inherit the
        // sleeping stream even when login fails.
        try {
            logIn();
            // 1500 ms is longer than the 1000 ms hold, so the held thread is done. idle() then
            // runs whatever it posted to the main looper before the asserts look at the screen.
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ShadowLog.stream = null;
        }

        assertEquals("Hello", session.getActionBar().getTitle());
        assertTrue(AppRun.visibleTexts(session).contains("Your name:"));
    }

    @Test
    public void typedTextIsPostedWithTheButtonAndShownOnTheNextScreen() {
        logIn();
        // Types into the first EditText of the window, which is the name field of the first
        // screen.
        AppRun.find(session.getWindow().getDecorView(), EditText.class).setText("Alice");

        AppRun.tap(session, "OK");

        String post = lastPost();
        // The match is exact, including the attribute order, the type value as spelled and the
        // empty text attribute.
        assertTrue(post, post.contains("<event source=\"btnOk\" type=\"dubbleclick\" text=\"\" />"));
        assertTrue(post, post.contains("<control id=\"txtName\"><property id=\"txt\">Alice</property></control>"));
        // The greeting is the server's next screen, built from the posted txt property.
        assertTrue(AppRun.visibleTexts(session).contains("Hello, Alice"));
    }

    @Test
    public void backKeyPostsBackAndF2OpensTheShortcutList() throws Exception {
        // Shortcuts switched on, as the function keys screen stores it.
        new FunctionKeyDeviceSettings(AppRun.app(), true).updateFunctionKeySettings(true, 500, true);
        // The settings are stored before logIn, so the session started there can find shortcuts
        // switched on.
        logIn();

        // A down and an up event together make one full key press.
        session.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        session.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppRun.waitFor("the back post", () -> lastPost() != null);
        assertTrue(lastPost(), lastPost().contains("type=\"functionKey\" text=\"back\""));
        // The layout is enabled again once the answer to the back post is shown. The next key is
        // sent only after that.
        AppRun.waitFor("the screen after back", () -> session._clientLayout.isEnabled());
        // A shortcut fires at most once per repeat interval (500 ms by default).
        Thread.sleep(session._functionKeySettings.MaxRepeatInterval + 50);

        session.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F2));
        session.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F2));
        // Gets the AvailableShortcutsActivity that F2 started from the session.
        AvailableShortcutsActivity shortcuts = AppRun.follow(session, AvailableShortcutsActivity.class).get();
        shortcuts.findViewById(R.id.btnShowDetails).performClick();
        // The return value is not used. Getting through follow to the detailed list is the check.
        AppRun.follow(shortcuts, AvailableShortcutsActivityDetailed.class);
    }

    @Test
    public void disconnectShowsTheMessageAndClosesTheSession() {
        logIn();

        AppRun.tap(session, "Log out");

        // Closing happens off the test thread, so the test waits for isFinishing before it checks
        // the toast and the result code.
        AppRun.waitFor("the session to close", () -> session.isFinishing());
        assertEquals("Goodbye", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(session).getResultCode());
    }

    @Test
    public void invalidLoginKeepsTheLoginScreenOpen() throws Exception {
        // start.xml in the new server's folder holds only a disconnected answer carrying the
        // invalid login message.
        Files.writeString(folder.getRoot().toPath().resolve("start.xml"),
                "<disconnected msg=\"Invalid UserName/Password [The username or password is incorrect.]\"/>");
        // The server from @Before is closed first. Its replacement is the one the @After method
        // closes.
        server.close();
        server = new AppServer(0, folder.getRoot());
        // Adds a system entry for the new server's port with UserPassword login, so the full path
        // runs: system list, then login screen, then session.
        AppRun.pointSystemAt("Stand-in", "127.0.0.1", server.getPort(), "UserPassword");
        ChooseSystemsActivity list = Robolectric.buildActivity(ChooseSystemsActivity.class).setup().get();
        LoginUserPasswordActivity login = Robolectric
                .buildActivity(LoginUserPasswordActivity.class, AppRun.tapSystem(list, "Stand-in")).setup().get();
        session = AppRun.logIn(login, "demo", "wrong").get();

        AppRun.waitFor("the session to close", () -> session.isFinishing());
        Intent request = session.getIntent();
        // Hands the finished session's result code to the login activity, the way Android returns
        // an activity result. The login screen must stay open on that result.
        shadowOf(login).receiveResult(request, shadowOf(session).getResultCode(), null);

        assertFalse(login.isFinishing());
    }

    @Test
    public void droppedConnectionReconnectsAndResendsThePost() {
        logIn();
        // The next post will be dropped, which forces the client to reconnect and send it again.
        server.dropNextPost();

        AppRun.find(session.getWindow().getDecorView(), "OK").performClick();
        AppRun.waitFor("the answer after reconnecting", () -> "Greeting".contentEquals(session.getActionBar().getTitle()));

        List<String> received = server.received();
        // skip(1) passes over the first terminalinformation document, the login, and keeps the
        // second, the reconnect. orElse("") makes a missing reconnect fail the assert with an
        // empty message instead of throwing.
        String reconnect = received.stream().filter(d -> d.contains("<terminalinformation>")).skip(1).findFirst().orElse("");
        assertTrue(reconnect, reconnect.contains("<reconnectionId>R-1</reconnectionId>"));
        // Two OK events reached the server: the one that was dropped and the one sent again.
        assertEquals(2, received.stream().filter(d -> d.contains("source=\"btnOk\"")).count());
    }

    @Test
    public void sessionsShowInTheActionBarAndPickingOnePostsIt() {
        logIn();
        AppRun.tap(session, "Sessions");

        Spinner sessions = AppRun.find(session.getWindow().getDecorView(), Spinner.class);
        // Builds the drop-down row for position 1 without opening the spinner. text1 is the
        // platform's standard id for that text view.
        View stock = sessions.getAdapter().getDropDownView(1, null, sessions);
        assertEquals("STOCK", ((TextView) stock.findViewById(android.R.id.text1)).getText().toString());
        // The current screen is kept by reference, so a new screen object shows that the server
        // answered the pick.
        IScreen before = session._screen;
        sessions.setSelection(1);
        AppRun.waitFor("the picked session", () -> session._screen != before);

        assertTrue(lastPost(), lastPost().contains("<event source=\"sessionStock\" type=\"dubbleclick\""));
    }

    @Test
    public void turningTheDevicePostsTheOrientationAndTheSessionGoesOn() {
        logIn();
        // Changes a copy, so the activity's own configuration is left as it was.
        Configuration landscape = new Configuration(session.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;

        controller.configurationChange(landscape);
        AppRun.waitFor("the orientation post", () -> server.received().stream().anyMatch(d -> d.contains("<orientation>landscape</orientation>")));
        // The activity recreates itself once the server's answer to the post arrives.
        AppRun.waitFor("the screen after turning", () -> controller.get() != session && controller.get()._screen != null);

        // controller.get() is the recreated activity. session still points to the one before the
        // turn.
        assertEquals("Hello", controller.get().getActionBar().getTitle());
    }
}
