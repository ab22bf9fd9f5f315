/*
 * Tests OpenID login end to end with a SignInProvider over HTTPS, an AppServer, and the test
 * playing the device's browser. authorize starts both servers, makes the JVM trust the provider's
 * certificate and registers a browser package. It then creates a system in the settings, opens its
 * login screen from the system list and submits the e-mail. browse then fetches the authorization
 * URL, takes the provider's redirect and returns it through the app to AppAuth's management
 * activity, whose result goes back to the login screen. signIn follows that to the session. Tests
 * compare tokens from AuthStateManager with what the server received. next drains the app-wide
 * start queues, and tearDown restores the default SSL socket factory.
 */
package e.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import appserver.AppServer;
import e.client.common.LoginMode;
import e.client.config.ApplicationSystemSettings;
import e.client.config.OpenIdInfo;
import e.client.config.SystemType;
import e.client.login.LoginInfo;
import e.client.openid.AuthStateManager;
import idp.SignInProvider;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.time.Duration;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationManagementActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * OpenID login against the stand-in sign-in provider (stubs/appserver/java/idp) and application
 * server, with the run playing the device's browser.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenIdLoginTest {
    /**
     * Typed into the login screen; later expected on the recent-users list.
     */
    private static final String EMAIL = "anna@example.com";

    /**
     * Captured when the test instance is built, before trustProvider replaces the JVM-wide
     * default, so tearDown can put it back and later tests do not inherit the provider's trust.
     */
    private final SSLSocketFactory deviceTrust = HttpsURLConnection.getDefaultSSLSocketFactory();
    private SignInProvider provider;
    private AppServer server;
    private ActivityController<LoginOpenIdActivity> login;

    @After
    public void tearDown() throws Exception {
        // Restored first because the factory is process-wide, not per test.
        HttpsURLConnection.setDefaultSSLSocketFactory(deviceTrust);
        // Both may be null: the wrong-email test never creates them.
        if (provider != null) {
            provider.close();
        }
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void openIdLoginReachesTheSessionWithTheTokens() throws Exception {
        // Tokens living an hour are not refreshed during the test.
        EClientActivity session = signIn(3600).get();

        AuthState state = AuthStateManager.getInstance(session, false).getCurrent();
        String sent = server.received().stream().filter(d -> d.contains("<loginInformation>")).findFirst().get();
        assertTrue(sent, sent.contains("<loginMode>OpenId</loginMode>"));
        // loginData joins the id token and the access token with a semicolon, e.g. id token A and
        // access token B give A;B.
        assertTrue(sent, sent.contains("<loginData>" + state.getIdToken() + ";" + state.getAccessToken() + "</loginData>"));
    }

    @Test
    public void theTimerRefreshesTheTokensAndSendsThemToTheServer() throws Exception {
        // Tokens that live 30 s are due for refresh at once (a minute before they expire).
        EClientActivity session = signIn(30).get();
        // The tokens sent at login, kept to show the refresh replaced them.
        String loginData = ((LoginInfo) session.getIntent().getSerializableExtra("LoginInfo")).getLoginData();

        // Polls up to 100 times, each step moving the looper clock 1 s and giving network threads
        // 50 ms, which covers up to 100 s of app time for the refresh timer to fire.
        for (int i = 0; i < 100 && update() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        AuthState state = AuthStateManager.getInstance(session, false).getCurrent();
        assertEquals("<updatetoken>" + state.getIdToken() + ";" + state.getAccessToken() + "</updatetoken>", update());
        // The refreshed pair must differ from the one sent at login.
        assertFalse(update().contains(loginData));
    }

    @Test
    public void aRefusedSignInIsTold() throws Exception {
        // The provider only knows "x2-client", so this client id is refused.
        authorize("unknown-client", 3600);

        AppRun.waitFor("the message", () -> "Sign-in failed.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRefusedRefreshIsTold() throws Exception {
        EClientActivity session = signIn(30).get();
        // The provider restarts at the same address and has forgotten its refresh tokens.
        int port = java.net.URI.create(provider.getIssuer()).getPort();
        // Restarting the provider on the same port drops the refresh tokens it had issued.
        provider.close();
        provider = new SignInProvider(port, "x2-client", 30);
        // trustProvider reads the certificate from the current provider instance, so it runs again
        // for the new one.
        trustProvider();

        // The failed refresh shows this text among the session's texts, and no update token is
        // posted.
        AppRun.waitFor("the message", () -> String.valueOf(AppRun.visibleTexts(session)).contains("Error fetching login data"));
        assertNull(update());
    }

    @Test
    public void signOutEndsTheProvidersSession() throws Exception {
        ActivityController<EClientActivity> session = signIn(3600);
        AppRun.tap(session.get(), "Log out");
        // Hands the session's result to the login screen as the platform would when the session
        // finishes.
        shadowOf(login.get()).receiveResult(session.getIntent(), shadowOf(session.get()).getResultCode(), null);

        // The login screen answers by starting AppAuth's end-session request.
        Intent endSession = next(login.get(), true, AuthorizationManagementActivity.class.getName());
        Activity management = browse(endSession);
        // The provider's last request is the end-session call the browser made.
        String call = provider.requests().get(provider.requests().size() - 1);
        assertTrue(call, call.startsWith("GET /endsession?") && call.contains("post_logout_redirect_uri=com.example.x2"));
        // No id_token_hint is sent with the end-session call.
        assertFalse(call, call.contains("id_token_hint"));
        shadowOf(login.get()).receiveResult(endSession, shadowOf(management).getResultCode(), shadowOf(management).getResultIntent());
        // With the end-session result, the login screen finishes.
        assertTrue(login.get().isFinishing());
    }

    @Test
    public void theEmailUsedIsOfferedNextTime() throws Exception {
        signIn(3600);

        // A new login screen built from the same intent reads the stored recent users.
        LoginOpenIdActivity next = Robolectric.buildActivity(LoginOpenIdActivity.class, login.getIntent()).setup().get();
        Spinner recent = next.findViewById(R.id.spinnerRecentUsers);
        assertEquals(EMAIL, recent.getSelectedItem());
    }

    @Test
    public void aWrongEmailIsTold() {
        // Port 1 and an empty OpenIdInfo suffice: the malformed e-mail is refused before anything
        // is contacted.
        LoginOpenIdActivity screen = openLogin(1, new OpenIdInfo()).get();
        ((EditText) screen.findViewById(R.id.editTextTextLogin)).setText("anna");
        screen.findViewById(R.id.imageButtonLogon).performClick();

        assertEquals("Email is invalid", ShadowToast.getTextOfLatestToast());
        // Nothing was started after the refusal.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The system list opens the OpenID login of a system at the server's port. */
    private ActivityController<LoginOpenIdActivity> openLogin(int port, OpenIdInfo openId) {
        // Creates the system the list shows, with OpenId login at the given port.
        new ApplicationSystemSettings(AppRun.app(), false).createSystem("Cloud", SystemType.Extend, "127.0.0.1", port,
                false, 0, LoginMode.OpenId, openId);
        ActivityController<ChooseSystemsActivity> list = Robolectric.buildActivity(ChooseSystemsActivity.class).setup();
        // The intent from tapping the system builds the login screen; it is kept in the login
        // field that the other helpers use.
        login = Robolectric.buildActivity(LoginOpenIdActivity.class, AppRun.tapSystem(list.get(), "Cloud")).setup();
        return login;
    }

    /** Signs in with the e-mail through the provider, whose tokens live that long; returns the session. */
    private ActivityController<EClientActivity> signIn(int tokenSeconds) throws Exception {
        // Uses the client id the provider accepts.
        authorize("x2-client", tokenSeconds);
        // The login screen starts the session for a result, so the for-result queue is searched.
        Intent intent = next(login.get(), true, EClientActivity.class.getName());
        ActivityController<EClientActivity> session = Robolectric.buildActivity(EClientActivity.class, intent).setup();
        // Returns once the server's first screen is shown.
        AppRun.waitFor("the first screen", () -> session.get()._screen != null);
        return session;
    }

    /** Signs in as the app with that client id; the login screen gets what the browser brings back. */
    private void authorize(String clientId, int tokenSeconds) throws Exception {
        // The provider always accepts only "x2-client"; clientId only goes into the app's system
        // settings, which is how a refused sign-in is produced.
        provider = new SignInProvider(0, "x2-client", tokenSeconds);
        trustProvider();
        server = new AppServer(0, new File("stubs/appserver/screens"));
        // Without a browser package, AppAuth would have nothing to open the authorization page in.
        installBrowser();
        // The provider's address as the import stores it: the Authority, in the discovery field.
        openLogin(server.getPort(), new OpenIdInfo(clientId, provider.getIssuer(), "com.example.x2:/oauth2redirect",
                "com.example.x2:/signedout", "openid email offline_access"));
        ((EditText) login.get().findViewById(R.id.editTextTextLogin)).setText(EMAIL);
        // Submitting the e-mail makes the login screen start AppAuth's authorization request for a
        // result.
        login.get().findViewById(R.id.imageButtonLogon).performClick();

        Intent authorization = next(login.get(), true, AuthorizationManagementActivity.class.getName());
        Activity management = browse(authorization);
        // Delivers AppAuth's result to the login screen, which then starts the session or shows
        // the failure.
        shadowOf(login.get()).receiveResult(authorization, shadowOf(management).getResultCode(), shadowOf(management).getResultIntent());
    }

    /** The device trusts the provider's certificate. */
    private void trustProvider() throws Exception {
        // A keystore holding only the provider's certificate.
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("idp", provider.getCertificate());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        // Replaces the JVM-wide default, so HTTPS calls from both the app and browse trust the
        // provider.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    /** The device's browser: Chrome, with its custom-tabs service. */
    private static void installBrowser() {
        ShadowPackageManager packages = shadowOf(AppRun.app().getPackageManager());
        PackageInfo chrome = new PackageInfo();
        // The browser's package name; the tab intent is later matched by it in browse.
        chrome.packageName = "com.android.chrome";
        chrome.versionName = "120.0";
        chrome.signatures = new Signature[] {new Signature("c0ffee")};
        chrome.applicationInfo = new ApplicationInfo();
        chrome.applicationInfo.packageName = chrome.packageName;
        packages.installPackage(chrome);
        ComponentName tab = new ComponentName(chrome.packageName, "com.google.android.apps.chrome.Main");
        // A view filter with the default and browsable categories for http and https, so a lookup
        // for web browsers finds this activity.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        packages.addActivityIfNotPresent(tab);
        packages.addIntentFilterForActivity(tab, web);
        ComponentName tabs = new ComponentName(chrome.packageName, "org.chromium.chrome.browser.customtabs.CustomTabsConnectionService");
        // Registering a custom-tabs service lets the browser count as supporting custom tabs.
        packages.addServiceIfNotPresent(tabs);
        packages.addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        // Another app's service can't be bound here: the tab opens without warm-up.
        shadowOf(AppRun.app()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    }

    /**
     * The browser shows the tab AppAuth opens, at the provider, and hands the redirect back to the
     * app; returns AppAuth's activity with its result.
     */
    private Activity browse(Intent request) throws Exception {
        // AppAuth's management activity, built from the request the login screen started.
        ActivityController<AuthorizationManagementActivity> management =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, request).setup();
        // The tab is matched by package, not component, since the intent names the browser's
        // package.
        Intent tab = next(management.get(), false, "com.android.chrome");
        HttpURLConnection page = (HttpURLConnection) new URL(tab.getData().toString()).openConnection();
        // Redirects are not followed, so the Location header holding the app's redirect URI can be
        // read.
        page.setInstanceFollowRedirects(false);
        // The provider answers the authorization URL with a 302 straight away.
        assertEquals(302, page.getResponseCode());
        // Paused as it would be while the browser is in front.
        management.pause();

        // The browsable category makes the redirect look like a link followed in the browser.
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolves which of the app's activities handles the redirect URI.
        ResolveInfo receiver = AppRun.app().getPackageManager().resolveActivity(redirect, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(receiver.activityInfo.name);
        // Creating the receiver is enough for it to pass the redirect on to the management
        // activity.
        Activity app = Robolectric.buildActivity(type, redirect).create().get();
        // The redirect reaches the management activity as a new intent; resuming it lets it finish
        // with its result.
        management.newIntent(next(app, false, AuthorizationManagementActivity.class.getName())).resume();
        assertTrue(management.get().isFinishing());
        return management.get();
    }

    /**
     * The next activity started (for a result, or at all) whose class or package is that name;
     * the queues are the whole app's, so those started before are passed over.
     */
    private static Intent next(Activity from, boolean forResult, String name) {
        // The shadow's queues hold every start in the app, so older starts must be passed over.
        ShadowActivity shadow = shadowOf(from);
        AppRun.waitFor(name + " to start", () -> {
            Intent intent;
            // Peeks without removing; peekNextStartedActivityForResult may return null, hence the
            // check before reading its intent.
            while ((intent = forResult ? (shadow.peekNextStartedActivityForResult() == null ? null
                    : shadow.peekNextStartedActivityForResult().intent) : shadow.peekNextStartedActivity()) != null) {
                // A match is by the intent's package or its component's class name, e.g. a
                // package-only tab intent or an explicit activity intent.
                if (name.equals(intent.getPackage()) || intent.getComponent() != null
                        && name.equals(intent.getComponent().getClassName())) {
                    return true;
                }
                // Takes a non-matching start off the queue so the next one is peeked. For example,
                // with the queue [an earlier activity, EClientActivity], the first is removed and
                // the second matches.
                if (forResult) {
                    shadow.getNextStartedActivityForResult();
                } else {
                    shadow.getNextStartedActivity();
                }
            }
            return false;
        });
        // The matching start is still at the head of the queue, so this removes and returns
        // exactly it.
        return forResult ? shadow.getNextStartedActivityForResult().intent : shadow.getNextStartedActivity();
    }

    /** The last update-token post the server received, or null. */
    private String update() {
        List<String> received = server.received();
        // Searches from the newest document back, so the last update post wins.
        for (int i = received.size() - 1; i >= 0; i--) {
            int start = received.get(i).indexOf("<updatetoken>");
            if (start >= 0) {
                // Cuts from the opening tag to the end of the closing tag, e.g. a document holding
                // <updatetoken>A;B</updatetoken> gives exactly that element.
                return received.get(i).substring(start, received.get(i).indexOf("</updatetoken>") + "</updatetoken>".length());
            }
        }
        // Null means no refreshed tokens have reached the server yet.
        return null;
    }
}
