package e.client;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.browser.customtabs.CustomTabsIntent;

import e.client.common.LoginMode;
import e.client.common.ScannerMode;
import e.client.config.DeviceSettingsLogging;
import e.client.config.SystemInfo;
import e.client.login.LoginInfo;
import e.client.openid.AuthStateManager;
import e.client.openid.Configuration;
import e.client.openid.OpenIdHelper;
import e.client.recentusers.RecentUsersHelper;
import e.client.scanning.IScannable;
import e.client.scanning.LoginScanResult;
import e.client.scanning.ScannerHelper;
import e.client.scanning.ScannerManager;
import e.client.screen.ClientHelper;
import e.client.util.Log;
import e.client.util.Util;
import e.client.xml.LoginBase;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.ClientSecretBasic;
import net.openid.appauth.EndSessionRequest;
import net.openid.appauth.RegistrationRequest;
import net.openid.appauth.RegistrationResponse;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;
import net.openid.appauth.browser.AnyBrowserMatcher;
import net.openid.appauth.browser.BrowserDescriptor;
import net.openid.appauth.browser.BrowserMatcher;
import net.openid.appauth.browser.ExactBrowserMatcher;

import org.json.JSONException;

public class LoginOpenIdActivity extends LoginBase implements IScannable {

    //region fields
    private static final String Tag = "LoginOpenIdActivity";
    /**
     * User name captured when login starts. It becomes the login hint of the authorization
     * request, and the recent-users entry when the identity token carries no email.
     */
    private String _loginStateUserName;
    /**
     * Set only by getBrowser, so it stays null when neither of the two package names it tries is
     * installed.
     */
    private BrowserDescriptor _browser;

    /**
     * Holds the current AuthState. Each step of the flow replaces or updates it and reads it back
     * through getCurrent, so the order of these calls decides which tokens and registration are in
     * effect.
     */
    private AuthStateManager _authStateManager;
    private Configuration _configuration;

    /**
     * These three are written from executor tasks and library callbacks and read on the main
     * thread, which is why they are atomic references.
     */
    private final AtomicReference<String> _clientId = new AtomicReference<>();
    private final AtomicReference<AuthorizationRequest> _authRequest = new AtomicReference<>();
    private final AtomicReference<CustomTabsIntent> _authIntent = new AtomicReference<>();

    private AuthorizationService _authService;

    private EditText userName;
    private Spinner recentUsers;
    private ImageButton logonButton;
    private ImageButton cancelButton;
    private ImageButton changeLoginButton;
    private LinearLayout changeLoginContainer;
    private SystemInfo _systemInfo;
    private ExecutorService _executor;

    /**
     * The warm-up task releases it once _authIntent is set, and doAuth waits on it before reading
     * that intent.
     */
    private CountDownLatch _authIntentLatch = new CountDownLatch(1);

    /**
     * Starts by accepting any browser. createAuthorizationService replaces it with an exact match
     * on _browser.
     */
    private BrowserMatcher _browserMatcher = AnyBrowserMatcher.INSTANCE;

    private ProgressDialog _progressDialog;
    private Handler _progressDialogHandler;
    private Runnable _progressDialogRunnable;

    private ScannerHelper _scannerHelper;

    private ScannerManager _scannerManager;

    private ScannerMode _scannerMode;

    /**
     * Request codes that tell apart the three activity results handled in onActivityResult.
     */
    private final static int END_SESSION_REQUEST_CODE = 911;
    private final static int AUTHORIZE_REQUEST_CODE = 100;
    private final static int MAIN_WINDOW_REQUEST_CODE = 500;

    //endregion

    //region main life cycle methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The scanner helper is created here, before onStart, dispatchKeyEvent and onStop read it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_open_id);

        _scannerHelper = new ScannerHelper(this);

        initAtStart();

        setTitle(R.string.logon_caption);

        logonButton = findViewById(R.id.imageButtonLogon);
        logonButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.imageButtonCancel);
        cancelButton.setOnClickListener(this);
        changeLoginButton = findViewById(R.id.imageButtonChangeLogin);
        changeLoginButton.setOnClickListener(this);
        changeLoginContainer = findViewById(R.id.changeLoginContainer);
        userName = findViewById(R.id.editTextTextLogin);
        recentUsers = findViewById(R.id.spinnerRecentUsers);

        // SystemInfo passed in by the launching activity. It is forwarded unchanged to the
        // password login and main screens.
        _systemInfo = (SystemInfo) getIntent().getSerializableExtra("SystemInfo");

        List<String> _userList;
        String _lastUser;

        try {
            _userList = RecentUsersHelper.getRecentUsers(getApplicationContext());
            if (_userList == null)
                _userList = new ArrayList<String>();
            _lastUser = RecentUsersHelper.getLastUser(getApplicationContext());
        }
        catch (ParseException e) {
            logError("Recent Users list error! Parse error. Contact your system administrator if the problem persists.", e);
            displayMessage(getString(R.string.recentuser_parse_error));
            // The progress dialog is still created on this early return because
            // dispatchProgressDialog and cancelOrHideProgressDialog use its handler and dialog
            // without null checks.
            CreateProgressDialog();
            return;
        }
        catch (Exception e) {
            logError("Recent Users list error! Unknown error. Contact your system administrator if the problem persists.", e);
            displayMessage(getString(R.string.recentuser_unknown_error));
            CreateProgressDialog();
            return;
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, _userList);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        recentUsers.setAdapter(dataAdapter);

        // Select previous user
        if (!_lastUser.isEmpty()){
            // Preselects the last user, so that user becomes the login name when the text field is
            // left empty.
            int _index = dataAdapter.getPosition(_lastUser);
            recentUsers.setSelection(_index);
        }

        CreateProgressDialog();

        setChangeLoginButtonVisibility();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Wedge scanner key events get the first chance. An event the scanner manager handles is
        // consumed and does not reach normal view handling.
        if (_scannerHelper.isScanningEnabled() && _scannerManager != null && _scannerManager.isWedgeScannerEnabled()) {
            if (_scannerManager.onWedgeScannerEvent(event))
                return true;
        }

        return super.dispatchKeyEvent(event);
    }

    public void setChangeLoginButtonVisibility()
    {
        if (_systemInfo != null) {
            // The switch to password login is offered only in LoginMode.Both. A null SystemInfo
            // leaves the layout's own visibility in place.
            if (_systemInfo.LoginMode == LoginMode.Both) {
                changeLoginContainer.setVisibility(View.VISIBLE);
            }
            else {
                changeLoginContainer.setVisibility(View.GONE);
            }
        }
    }

    private void logError(String message, Exception ex)
    {
        // Null or empty messages are dropped, so callers can pass configuration errors without
        // checking them first.
        if (message != null && !message.isEmpty())
            Log.e(Tag, message, ex);
    }

    private void displayMessage(String message)
    {
        if (message != null && !message.isEmpty())
            Toast.makeText(LoginOpenIdActivity.this, message, Toast.LENGTH_LONG).show();
    }

    private void initAtStart()
    {
        initializeLogging();
        // Runs at creation and on every resume, so a logging setting changed elsewhere takes
        // effect when the screen comes back.
        ClientHelper.setOrientationMode(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // && binds tighter than ||. A scanner manager is created when none exists, or when
        // scanning is enabled and ValtaLor scanning is not.
        if (_scannerManager == null || _scannerHelper.isScanningEnabled() && !_scannerHelper.isValtaLorScanningEnabled()) {

            // When the remembered mode is Off, the old manager is switched off before a new
            // manager takes its place.
            if (_scannerMode == ScannerMode.Off && _scannerManager != null)
                _scannerManager.setScannerMode(_scannerMode);

            _scannerManager = new ScannerManager(this);
            _scannerManager.setScannerMode(_scannerMode);
            _scannerManager.InitializeScannerSupport();
            _scannerManager.setScannerMode(_scannerMode);
        }
    }

    @Override
    protected void onStop() {
        // Only non-ValtaLor scanning is released on stop. onDestroy always releases.
        if (_scannerHelper.isScanningEnabled() && !_scannerHelper.isValtaLorScanningEnabled())
            disposeResources();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The scanner is released first, then the AppAuth service is disposed, which releases its
        // browser connection.
        disposeResources();
        if (_authService != null) {
            _authService.dispose();
        }
        super.onDestroy();
    }

    private void disposeResources() {
        // Setting the field to null lets onStart build a new manager the next time this screen
        // starts.
        if (_scannerManager != null) {
            _scannerManager.RemoveScannerSupport();
            _scannerManager.cleanUp();
            _scannerManager = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Remember ScannerMode
        if (_scannerHelper.isScanningEnabled() && _scannerManager != null) {
            // Saved here so onStart can apply the same mode to the manager it creates.
            _scannerMode = _scannerManager.getScannerMode();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initAtStart();
    }
    //endregion

    //region click handlers
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageButtonLogon:
                logon();
                break;

            case R.id.imageButtonCancel:
                finish();
                break;

            case R.id.imageButtonChangeLogin:
                // Opens the password-based login with the same SystemInfo. Its result comes back
                // under MAIN_WINDOW_REQUEST_CODE, the same code the main screen uses.
                Intent intent = new Intent(LoginOpenIdActivity.this, LoginUserPasswordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("SystemInfo", _systemInfo);
                intent.putExtras(bundle);
                startActivityForResult(intent, MAIN_WINDOW_REQUEST_CODE);
                break;
        }
    }
    //endregion

    //region logon
    private void logon() {
        // An empty string means the login name is valid. Any other text is shown as a toast and
        // stops the login.
        String validateLoginMsg = validateLogin();

        if (!validateLoginMsg.isEmpty()) {
            showLoginValidationFailed(validateLoginMsg);
            return;
        }
        onDoOpenIdLogin(getUserNameToLoginWith());
    }

    private String getUserNameToLoginWith()
    {
        // Typed text wins over the spinner selection. With neither, the result is an empty string,
        // which then fails email validation.
        if (!userName.getText().toString().isEmpty())
            return userName.getText().toString();

        if (recentUsers.getSelectedItem() != null)
            return recentUsers.getSelectedItem().toString();

        return "";
    }

    private String validateLogin() {

        // The name is trimmed only for this check.
        String loginUserName = getUserNameToLoginWith().trim();

        if (!isEmailValid(loginUserName))
        {
            return "Email is invalid";
        }

        // Validation is ok
        return "";
    }

    /**
     * Requires one @, no whitespace, and at least one dot after the @ with text on both sides of
     * it. Text with no dot after the @, with two @ signs or with a space is rejected.
     */
    private boolean isEmailValid(String email) {
        if (email.isEmpty()) {
            return false;
        } else if (!email.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")) {
            return false;
        }

        return true;
    }

    private void showLoginValidationFailed(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private LoginInfo createLoginInformation(String userName, String identityToken, String accessToken)
    {
        return new LoginInfo(userName, identityToken, accessToken, LoginMode.OpenId);
    }

    private void initializeLogging()
    {
        // When logging is enabled, log.txt is written in the app's external files directory at
        // verbose priority. Otherwise logging is turned off for the whole process.
        if (new DeviceSettingsLogging(this).getEnableLogging(true)) {
            Log.open(getExternalFilesDir("") + File.separator + "log.txt", Log.VERBOSE, 1000000);
        }
        else {
            Log.setCurrentPriority(Log.DISABLED);
        }
    }

    @Override
    public void logonSuccess(LoginInfo loginInfo) {
        // A successful logon goes straight to the main screen. logonFailure below does nothing.
        startMainScreen(loginInfo);
    }

    @Override
    public void logonFailure() {
    }
    //endregion

    /// Read the particulars open ID server
    public void onDoOpenIdLogin(String userName) {
        // Kept in a field because the hint is needed later on the main thread, after configuration
        // and client setup finish asynchronously.
        _loginStateUserName = userName;
        handleDoInit(false);
    }

    /// Initialization code
    protected void handleDoInit(boolean reInit)
    {
        // On re-init, the browser lookup, configuration validation and AppAuth initialization are
        // all skipped. Only an already authorized session gets a new service.
        if (!reInit) {
            getBrowser();
        }

        // A new single-thread executor runs the background steps one at a time in submission
        // order. doAuth relies on this to run after the warm-up task.
        _executor = Executors.newSingleThreadExecutor();
        _authStateManager = AuthStateManager.getInstance(this, true);
        // The configuration is rebuilt from SystemInfo on every login attempt.
        _configuration = OpenIdHelper.getOpenIdConfiguration(this, _systemInfo);

        if (reInit) {
            reInitAuthorizedSession();
            return;
        }

        // An invalid configuration ends the attempt with its error logged and shown.
        if (!_configuration.isValid()) {
            String _message = _configuration.getConfigurationError();
            logError(_message,null);
            displayMessage(_message);
            return;
        }

        // Discarding the state leaves no stored endpoint configuration, so initializeAuthorization
        // loads a fresh configuration and a new client ID is set up for the new settings.
        if (_configuration.hasConfigurationChanged()) {
            // discard any existing authorization state due to the change of configuration
            android.util.Log.i(Tag, "Configuration change detected, discarding old state");
            _authStateManager.replace(new AuthState());
            _configuration.acceptConfiguration();
        }

        // initialize AppAuth
        _executor.submit(this::initializeAuthorization);
    }

    private void reInitAuthorizedSession() {
        // The service is recreated only when the stored state is still authorized and the
        // configuration has not changed. Otherwise nothing happens here.
        if (_authStateManager.getCurrent().isAuthorized() && !_configuration.hasConfigurationChanged()) {
            Log.i(Tag, "User is already authenticated, proceed...");
            recreateAuthorizationService(false);
        }
    }

    protected void getBrowser()
    {
        Log.i(Tag, "Trying to solve which browser to use for OpenId login dialog.");

        try {
            // Two fixed package names are tried in order. The first one installed becomes the only
            // browser AppAuth may use, and it is opened as a custom tab.
            PackageInfo _chromePackageInfo = getPackageManager().getPackageInfo("com.android.chrome", PackageManager.GET_SIGNATURES);
            _browser = new BrowserDescriptor(_chromePackageInfo, true);

            Log.i(Tag, "Found browser with package name " + "com.android.chrome");
            return;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(Tag, "Error in getBrowser()", e);
            e.printStackTrace();
        }

        // Try another package name
        try {
            PackageInfo _chromePackageInfo = getPackageManager().getPackageInfo("org.chromium.chrome", PackageManager.GET_SIGNATURES);
            _browser = new BrowserDescriptor(_chromePackageInfo, true);

            Log.i(Tag, "Found browser with package name " + "org.chromium.chrome");
            return;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(Tag, "Error in getBrowser()", e);
            e.printStackTrace();
        }
    }

    @WorkerThread
    private void initializeAuthorization() {
        Log.i(Tag, "Initializing AppAuth");
        // A new service with the exact browser matcher is created before any request. This also
        // clears any request and intent left from an earlier service.
        recreateAuthorizationService(true);

        // Endpoints are found in this order: the configuration already in the stored AuthState,
        // then static endpoint URIs when no discovery URI is set, then a discovery document
        // fetched from the network.
        if (_authStateManager.getCurrent().getAuthorizationServiceConfiguration() != null) {
            // configuration is already created, skip to client initialization
            Log.i(Tag, "auth config already established");
            initializeClient();
            return;
        }

        // if we are not using discovery, build the authorization service configuration directly
        // from the static configuration values.
        if (_configuration.getDiscoveryUri() == null) {
            Log.i(Tag, "Creating auth config from res/raw/auth_config.json");
            AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(
                _configuration.getAuthEndpointUri(),
                    _configuration.getTokenEndpointUri(),
                    _configuration.getRegistrationEndpointUri(),
                    _configuration.getEndSessionEndpoint());

            // The static endpoints start a new AuthState with no tokens and no registration.
            _authStateManager.replace(new AuthState(config));
            initializeClient();
            return;
        }

        // WrongThread inference is incorrect for lambdas
        // noinspection WrongThread
        Log.i(Tag, "Retrieving OpenID discovery doc");
        // The fetch runs asynchronously and reports to handleConfigurationRetrievalResult with
        // either a configuration or an exception.
        AuthorizationServiceConfiguration.fetchFromUrl(
                _configuration.getDiscoveryUri(),
                this::handleConfigurationRetrievalResult,
                _configuration.getConnectionBuilder());
    }

    @MainThread
    private void handleConfigurationRetrievalResult(
            AuthorizationServiceConfiguration config,
            AuthorizationException ex) {
        // On failure the flow stops here and the user can press logon again to retry.
        if (config == null) {
            String _message = "Failed to retrieve discovery document";
            logError(_message, ex);
            displayMessage(_message + ". See log for details.");
            return;
        }

        Log.i(Tag, "Discovery document retrieved");
        // The fetched configuration starts a new AuthState, dropping any tokens and registration
        // held before.
        _authStateManager.replace(new AuthState(config));
        // Client setup goes back to the executor because it may need a registration network call.
        _executor.submit(this::initializeClient);
    }

    @WorkerThread
    private void initializeClient() {
        // The client ID is taken from the static configuration first, then from a registration
        // stored in the AuthState, then from a new dynamic registration. Every successful path
        // ends in initializeAuthRequest on the UI thread.
        if (_configuration.getClientId() != null) {
            // use a statically configured client ID
            Log.i(Tag, "Using static client ID: " + _configuration.getClientId());
            _clientId.set(_configuration.getClientId());
            runOnUiThread(this::initializeAuthRequest);
            return;
        }

        RegistrationResponse lastResponse = _authStateManager.getCurrent().getLastRegistrationResponse();
        if (lastResponse != null) {
            // use dynamically registered client ID
            Log.i(Tag, "Using dynamic client ID: " + lastResponse.clientId);
            _clientId.set(lastResponse.clientId);
            // WrongThread inference is incorrect for this call
            // noinspection WrongThread
            runOnUiThread(this::initializeAuthRequest);
            return;
        }

        // dynamically register client ID
        Log.i(Tag, "Dynamically registering client");
        // Registers the redirect URI and asks for client-secret-basic authentication at the token
        // endpoint. performTokenRequest later reads this back from the stored registration.
        RegistrationRequest registrationRequest = new RegistrationRequest.Builder(
                _authStateManager.getCurrent().getAuthorizationServiceConfiguration(),
                Collections.singletonList(_configuration.getRedirectUri()))
                .setTokenEndpointAuthenticationMethod(ClientSecretBasic.NAME)
                .build();

        _authService.performRegistrationRequest(
                registrationRequest,
                this::handleRegistrationResponse);
    }

    @MainThread
    private void handleRegistrationResponse(
            RegistrationResponse response,
            AuthorizationException ex) {
        // The registration or its error is recorded before the null check, so a later attempt can
        // reuse a stored registration instead of registering again.
        _authStateManager.updateAfterRegistration(response, ex);
        if (response == null) {
            String _message = "Failed to dynamically register client";
            logError(_message, ex);
            displayMessage(_message + ". See log for details.");
            return;
        }

        Log.i(Tag, "Dynamically registered client: " + response.clientId);
        _clientId.set(response.clientId);
        initializeAuthRequest();
    }

    @MainThread
    private void initializeAuthRequest() {
        // The order matters. The request must exist before warmUpBrowser turns it into a URI, and
        // warmUpBrowser must reset the latch before doLogin queues doAuth.
        createAuthRequest(_loginStateUserName);
        warmUpBrowser();
        doLogin();
    }

    @SuppressLint("RestrictedApi")
    private void createAuthRequest(@Nullable String loginHint) {
        Log.i(Tag, "Creating auth request. Login hint: " + loginHint);
        // The prompt value login asks the provider to authenticate the user again even while its
        // own session is active.
        AuthorizationRequest.Builder authRequestBuilder =
                new AuthorizationRequest.Builder(
                        _authStateManager.getCurrent().getAuthorizationServiceConfiguration(),
                        _clientId.get(),
                        ResponseTypeValues.CODE,
                        _configuration.getRedirectUri())
                        .setPrompt("login")
                        .setScope(_configuration.getScope());

        // Use login hint
        if (!TextUtils.isEmpty(loginHint)) {
            // With a hint, the provider can prefill the account. An empty name adds no hint.
            authRequestBuilder.setLoginHint(loginHint);
        }

        _authRequest.set(authRequestBuilder.build());
    }

    @MainThread
    private void warmUpBrowser() {
        // A new latch for each request, so a latch released by an earlier attempt cannot let
        // doAuth go ahead before this request's intent is built.
        _authIntentLatch = new CountDownLatch(1);
        _executor.execute(() -> {
            Log.i(Tag, "Warming up browser instance for auth request");

            // The custom tab intent is built from the request URI, so the browser can prepare the
            // page before it is launched.
            CustomTabsIntent.Builder intentBuilder = _authService.createCustomTabsIntentBuilder(_authRequest.get().toUri());
            _authIntent.set(intentBuilder.build());
            _authIntentLatch.countDown();
        });
    }

    @MainThread
    private void recreateAuthorizationService(boolean useBrowserMatch) {
        if (_authService != null) {
            Log.i(Tag, "Discarding existing AuthService instance");
            _authService.dispose();
        }

        // Only the initial login path matches the browser exactly. The re-init path accepts any
        // browser.
        if (useBrowserMatch) {
            _authService = createAuthorizationService();
        } else {
            _authService = createAuthorizationServiceWithoutBrowserMatch();
        }

        // The request and intent were built for the disposed service, so both are cleared.
        _authRequest.set(null);
        _authIntent.set(null);
    }

    private AuthorizationService createAuthorizationService() {
        Log.i(Tag, "Creating authorization service");
        AppAuthConfiguration.Builder builder = new AppAuthConfiguration.Builder();

        // The exact matcher is also kept in _browserMatcher.
        _browserMatcher = new ExactBrowserMatcher(_browser);

        builder.setBrowserMatcher(_browserMatcher);
        builder.setConnectionBuilder(_configuration.getConnectionBuilder());

        return new AuthorizationService(this, builder.build());
    }

    private AuthorizationService createAuthorizationServiceWithoutBrowserMatch() {
        Log.i(Tag, "Creating authorization service without browser match");

        AppAuthConfiguration.Builder builder = new AppAuthConfiguration.Builder();
        builder.setConnectionBuilder(_configuration.getConnectionBuilder());

        return new AuthorizationService(this, builder.build());
    }

    @MainThread
    private void doLogin() {
        // Delete previously saved current state (authentication token)
        if (_authStateManager != null) {
            // Replaces the stored state with one that keeps only the endpoint configuration and
            // any client registration, which the token exchange still needs.
            AuthState _current = _authStateManager.getCurrent();
            AuthState _clearedState = new AuthState(_current.getAuthorizationServiceConfiguration());
            if (_current.getLastRegistrationResponse() != null) {
                _clearedState.update(_current.getLastRegistrationResponse());
            }
            _authStateManager.replace(_clearedState);
        }

        // doAuth runs on the executor because it blocks on the latch, which must not block the
        // main thread.
        _executor.submit(this::doAuth);
    }

    private void doAuth() {
        try {
            // The wait returns at once when the warm-up task has already finished, which the
            // single-thread executor makes the usual case. After an interruption the flow goes on
            // with whatever intent is set.
            _authIntentLatch.await();
        } catch (InterruptedException ex) {
            Log.w(Tag, "Interrupted while waiting for auth intent");
        }

        // AppAuth wraps the request and the prebuilt custom tab intent into an activity intent.
        // Its result returns through onActivityResult with AUTHORIZE_REQUEST_CODE.
        Intent authRequestIntent = _authService.getAuthorizationRequestIntent(
                _authRequest.get(),
                _authIntent.get());

        startActivityForResult(authRequestIntent, AUTHORIZE_REQUEST_CODE);
    }

    //region on user sign on to the idp
    @SuppressLint("LongLogTag")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AUTHORIZE_REQUEST_CODE) {
            // A cancelled browser returns RESULT_CANCELED. This branch only hides the dialog and
            // shows the cancellation message.
            if (resultCode == RESULT_CANCELED) {
                displayNormalView();
                showAuthCancelledMsg();
            }
            else {
                // The dialog appears after a delay and covers the code exchange and token calls
                // that follow.
                dispatchProgressDialog();
                AuthorizationResponse _authResp = AuthorizationResponse.fromIntent(data);
                AuthorizationException _authEx = AuthorizationException.fromIntent(data);

                if (_authResp != null || _authEx != null) {
                    _authStateManager.updateAfterAuthorization(_authResp, _authEx);
                }

                // An authorization code leads to the token exchange. An error, or a result with
                // neither code nor error, hides the dialog and shows a message, and the user stays
                // on this screen.
                if (_authResp != null && _authResp.authorizationCode != null) {
                    _authStateManager.updateAfterAuthorization(_authResp, _authEx);
                    exchangeAuthorizationCode(_authResp);
                }
                else if (_authEx != null) {
                    Log.e(Tag, "Authorization flow failed", _authEx);
                    displayNormalView();
                    showNotAuthorizedMsg(getString(R.string.authorization_flow_failed));
                }
                else {
                    Log.e(Tag, "No authorization state retained - reauthorization required", _authEx);
                    displayNormalView();
                    showNotAuthorizedMsg(getString(R.string.no_authorization_state_retained));
                }
            }
        }
        else if (requestCode == MAIN_WINDOW_REQUEST_CODE)
        {
            if (resultCode == RESULT_OK) {
                // After the main screen returns OK, an authorized session is first ended at the
                // provider. The END_SESSION_REQUEST_CODE result then finishes this screen.
                if (_authStateManager.getCurrent().isAuthorized())
                    endSession();
                else {
                    finishActivity(resultCode != RESULT_CODE_STAY_IN_LOGIN);
                }
            }
            else if (resultCode == RESULT_CODE_CHOOSE_SYSTEM)
                finishActivity(true);
            else if (resultCode == 30) {
                // This result only logs. The screen and the stored state stay as they are.
                Log.i(Tag, "Change Login System");
            }
            else {
                // Any other result is reported as a cancelled sign-out and then goes through
                // finishActivity.
                showEndSessionCancelledMsg(getString(R.string.sign_out_cancelled));
                Log.i(Tag, "Sign out cancelled");
                finishActivity(resultCode != RESULT_CODE_STAY_IN_LOGIN);
            }
        }
        else if (requestCode == END_SESSION_REQUEST_CODE) {
            // Both outcomes end in finishActivity, which clears tokens from the stored state.
            if (resultCode == RESULT_OK) {
                finishActivity(resultCode != RESULT_CODE_STAY_IN_LOGIN);
            }
            else {
                showEndSessionCancelledMsg(getString(R.string.sign_out_cancelled));
                Log.i(Tag, "Sign out cancelled");
                finishActivity(resultCode != RESULT_CODE_STAY_IN_LOGIN);
            }
        }
    }
    //endregion

    private void exchangeAuthorizationCode(AuthorizationResponse authorizationResponse) {
        Log.i(Tag, "Exchanging authorization code");
        // AppAuth builds the code-for-token request from the authorization response, carrying over
        // the redirect URI and code verifier of the original request.
        performTokenRequest(authorizationResponse.createTokenExchangeRequest(), this::handleCodeExchangeResponse);
    }

    @WorkerThread
    private void performTokenRequest(TokenRequest request, AuthorizationService.TokenResponseCallback callback) {
        ClientAuthentication clientAuthentication;
        try {
            // Client authentication comes from the stored registration. For a client with no
            // registered secret, AppAuth supplies no client authentication.
            clientAuthentication = _authStateManager.getCurrent().getClientAuthentication();
        } catch (ClientAuthentication.UnsupportedAuthenticationMethod ex) {
            Log.e(Tag,
                "Token request cannot be made, client authentication for the token "
                        + "endpoint could not be constructed",
                ex);
            // The flow stops without a token request, and this message is the only feedback.
            showNotAuthorizedMsg(getString(R.string.unsupported_authentication_method));
            return;
        }

        _authService.performTokenRequest(request, clientAuthentication, callback);
    }

    private void authorizationSuccess(String identityToken, String accessToken)
    {
        try {
            // The login name is read again from the screen fields, not taken from the token.
            LoginInfo _info = createLoginInformation(getUserNameToLoginWith(), identityToken, accessToken);

            // Cancelling here keeps the delayed progress dialog from appearing over or after the
            // main screen.
            cancelOrHideProgressDialog();

            logonSuccess(_info);
        } catch (Exception e) {
            Log.e(Tag, "Error while sending login token to login the user. Error: ", e);
        }
    }

    @WorkerThread
    private void handleCodeExchangeResponse(TokenResponse response, AuthorizationException authEx) {

        // Tokens or the error are stored first, and isAuthorized on the updated state then picks
        // the branch.
        _authStateManager.updateAfterTokenResponse(response, authEx);
        if (!_authStateManager.getCurrent().isAuthorized()) {

            displayNormalView();

            String _message = "Authorization Code exchange failed";

            if (authEx != null && !TextUtils.isEmpty(authEx.error)) {
                // For example, an error code invalid_grant gives the message "Authorization Code
                // exchange failed. invalid_grant".
                _message += ". " + authEx.error;
            }
            logError(_message,authEx);
            displayMessage(_message);
        } else {
            runOnUiThread(this::handleAuthOk);
        }
    }

    //region logon error feedback
    private void showAuthCancelledMsg() {
        Toast.makeText(LoginOpenIdActivity.this, getString(R.string.authorization_cancelled), Toast.LENGTH_SHORT).show();
    }

    private void showNotAuthorizedMsg(String msg) {
        Toast.makeText(LoginOpenIdActivity.this, msg, Toast.LENGTH_LONG).show();
    }
    //endregion

    @MainThread
    private void handleAuthOk() {
        Log.i(Tag, "Authorization OK");
        handleAuthorization(OpenIdHelper.AuthorizationStatus.LoginOK);
    }

    //region handle authorization
    @MainThread
    private void handleAuthStillOk() {
        Log.i(Tag, "Authorization is still OK");
        handleAuthorization(OpenIdHelper.AuthorizationStatus.IsAuthorized);
    }

    private void handleAuthorization(OpenIdHelper.AuthorizationStatus _authStatus) {

        if (_authStatus == OpenIdHelper.AuthorizationStatus.LoginOK) {
            // Only LoginOK goes ahead. performActionWithFreshTokens refreshes the access token
            // when needed and then calls login with the tokens or an exception.
            _authStateManager.getCurrent().performActionWithFreshTokens(_authService, this::login);
        }
    }
    //endregion

    //region openid login
    @WorkerThread
    private void login(String accessToken, String idToken, AuthorizationException ex) {

        // On an exception, no main screen starts and the recent users list is left unchanged.
        if (ex != null) {
            String _message = "Login failed!";
            displayNormalView();
            logError(_message, ex);
            displayMessage(_message + " " + ex.getMessage());
            return;
        }

        Long _accessTokenExpirationTimeMs = null;

        if (accessToken == null) {
            Log.i(Tag, "No access token returned on login");
        }
        else
        {
            // The value is -1 when the identity token is missing or cannot be read.
            long _identityTokenExpirationTimeMs = getIdentityTokenExpirationTime(idToken);
            // OpenIdHelper.getShortestTokenExpirationTime combines the identity token expiry with
            // the access token expiry stored in the AuthState. A null result means there is no
            // expiry to track.
            _accessTokenExpirationTimeMs = OpenIdHelper.getShortestTokenExpirationTime(_identityTokenExpirationTimeMs, _authStateManager.getCurrent().getAccessTokenExpirationTime());
            Long _currentTimeMs = System.currentTimeMillis();

            if (_accessTokenExpirationTimeMs == null) {
                Log.i(Tag, "Access time has no defined expiry");
            }
            else if (_accessTokenExpirationTimeMs < _currentTimeMs) {
                // An already expired token is only logged. Login still goes ahead and no refresh
                // timer is set.
                Log.i(Tag, "Access token has expired");
            }
            else {
                Log.i(Tag,
                        String.format("Access token expires at: %s",
                                Util.getDate(_accessTokenExpirationTimeMs, "yyyy-MM-dd HH:mm:ss ZZ")));

                // For example, an expiry at the current time plus 3,600,000 ms gives a refresh
                // timer value of 3,600,000 ms, one hour.
                OpenIdHelper.setTokenRefreshTimerValues(_accessTokenExpirationTimeMs - _currentTimeMs);
            }
        }

        // The main screen starts before the recent users list is updated. Failures in that update
        // only log and show a toast.
        authorizationSuccess(idToken, accessToken);
        updateRecentUsersList(idToken);
    }

    private long getIdentityTokenExpirationTime(String identityToken)
    {
        long result = -1;

        // An empty or null token returns -1 without parsing. A parse failure also returns -1,
        // after logging and showing a message.
        if (identityToken == null || identityToken.isEmpty()) {
            return result;
        }

        try {
            result = OpenIdHelper.getExpirationTimeFromJwt(identityToken);
        }
        catch (JSONException e) {
            logError("Get expiration time from JWT error! Parse error while getting identity token expiration time. Contact your system administrator if the problem persists.", e);
            displayMessage(getString(R.string.jwt_parse_error_while_getting_expiration_time));
        }
        catch (Exception e) {
            logError("Get expiration time from JWT error! Unknown error while getting identity token expiration time. Contact your system administrator if the problem persists.", e);
            displayMessage(getString(R.string.jwt_unknown_error_while_getting_expiration_time));
        }

        return result;
    }

    private void updateRecentUsersList(String identityToken)
    {
        String _emailFromToken;
        try {
            _emailFromToken = OpenIdHelper.getEmailFromJwt(identityToken);
        }
        catch (JSONException e) {
            logError("Get email from JWT error! Parse error while getting users email. Contact your system administrator if the problem persists.", e);
            displayMessage(getString(R.string.jwt_parse_error_while_getting_email));
            return;
        }
        catch (Exception e) {
            logError("Get email from JWT error! Unknown error while getting users email. Contact your system administrator if the problem persists.", e);
            displayMessage(getString(R.string.jwt_unknown_error_while_getting_email));
            return;
        }

        // The email from the token is preferred. The login name captured at logon is used only
        // when the token carries none.
        final String _emailAddress = (_emailFromToken == null) ?  _loginStateUserName : _emailFromToken;
        Long _loginTime = System.currentTimeMillis();

        try {
            RecentUsersHelper.updateRecentUsersList(_emailAddress, _loginTime, getApplicationContext());
        }
        catch (ParseException e) {
            logError("Recent Users list error! Parse error while updating list. Contact your system administrator if the problem persists.", e);
            displayMessage(getString(R.string.recentuser_parse_error_while_updating_list));
        }
        catch (Exception e) {
            logError("Recent Users list error! Unknown error while updating list. Contact your system administrator if the problem persists.", e);
            displayMessage("Recent Users list error! Unknown error while updating list. Contact your system administrator if the problem persists.");
        }
    }
    //endregion

    //region end IDP session
    private void showEndSessionCancelledMsg(String msg) {
        Toast.makeText(LoginOpenIdActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    private void endSession() {

        AuthState authState = _authStateManager.getCurrent();
        AuthorizationServiceConfiguration config = authState.getAuthorizationServiceConfiguration();
        // Without an end-session endpoint, the stored tokens are cleared and the screen finishes
        // without contacting the provider.
        if (config.endSessionEndpoint != null) {
            Intent endSessionIntent = _authService.getEndSessionRequestIntent(
                    new EndSessionRequest.Builder(config, authState.getIdToken(), _configuration.getEndSessionRedirectUri())
                            .build());

            // allow changes to be made to the end session intent
            endSessionIntent = removeIdTokenFromLogoutUrl(endSessionIntent);

            startActivityForResult(endSessionIntent, END_SESSION_REQUEST_CODE);
        } else {
            finishActivity(true);
        }
    }

    /**
     * The end-session intent carries the browser intent under the authIntent extra. Its URI is
     * rebuilt without id_token_hint and put back. An intent without that extra is returned
     * unchanged.
     */
    private Intent removeIdTokenFromLogoutUrl(Intent endSessionIntent) {
        if (!endSessionIntent.hasExtra("authIntent")) {
            return endSessionIntent;
        }

        Intent authIntent = endSessionIntent.getParcelableExtra("authIntent");
        Uri authIntentData = authIntent.getData();

        Uri parameterRemovedData = removeUriParameter(authIntentData, "id_token_hint");
        authIntent.setData(parameterRemovedData);
        endSessionIntent.removeExtra("authIntent");
        endSessionIntent.putExtra("authIntent", authIntent);

        return endSessionIntent;
    }

    private Uri removeUriParameter(Uri uri, String key) {
        // Rebuilds the query without one key. For example, a=1&id_token_hint=x&b=2 with key
        // id_token_hint gives a=1&b=2. A repeated name keeps only its first value, since
        // getQueryParameter returns the first.
        final Set<String> params = uri.getQueryParameterNames();
        final Uri.Builder builder = uri.buildUpon().clearQuery();
        for (final String param : params)
        {
            if (!param.equals(key))
                builder.appendQueryParameter(param, uri.getQueryParameter(param));
        }
        return builder.build();
    }

    private void finishActivity(boolean destroyData) {
        // With no state manager there are no tokens to clear, so the screen finishes whatever
        // destroyData is.
        if (_authStateManager == null) {
            finish();

        } else {
            AuthState _current = _authStateManager.getCurrent();
            // Keeps the endpoint configuration and client registration but drops the tokens, so
            // the next logon still knows the provider and the client.
            AuthState _clearedState =
                    new AuthState(_current.getAuthorizationServiceConfiguration());

            if (_current.getLastRegistrationResponse() != null) {
                _clearedState.update(_current.getLastRegistrationResponse());
            }

            _authStateManager.replace(_clearedState);

            // With false, the screen stays open for another logon with a cleared state.
            if (destroyData)
                finish();
        }
    }
    //endregion

    //region ProgressDialog
    private void CreateProgressDialog()
    {
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setTitle(R.string.loading);
        _progressDialog.setMessage(getApplicationContext().getText(R.string.WorkingPleaseWait));
        _progressDialog.setCancelable(true);

        _progressDialogHandler = new Handler();
        createRunnableProgressDialog();
    }

    private void createRunnableProgressDialog()
    {
        _progressDialogRunnable = new Runnable() {
            @Override
            public void run() {
                // The show is skipped when the screen is finishing, since the delayed post can
                // fire after finish.
                if (!isFinishing() && _progressDialog != null) {
                    _progressDialog.show();
                }
            }
        };
    }

    private void dispatchProgressDialog()
    {
        // With this delayed post, the dialog appears only if the work takes longer than the
        // ProgressDialogDelay resource value.
        int delayMs = getApplicationContext().getResources().getInteger(R.integer.ProgressDialogDelay);
        _progressDialogHandler.postDelayed(_progressDialogRunnable, delayMs);
    }

    private void cancelOrHideProgressDialog()
    {
        // The pending show is removed first, so a dialog scheduled earlier cannot appear after the
        // cancel.
        _progressDialogHandler.removeCallbacks(_progressDialogRunnable);
        _progressDialog.cancel();
    }
    //endregion

    //region display view
    private void displayNormalView()
    {
        cancelOrHideProgressDialog();
    }
    //endregion

    private void startMainScreen(LoginInfo _info)
    {
        Intent intent = new Intent(LoginOpenIdActivity.this, EClientActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("SystemInfo", _systemInfo);
        bundle.putSerializable("LoginInfo", _info);
        intent.putExtras(bundle);
        // The main screen's result returns under MAIN_WINDOW_REQUEST_CODE, where sign-out is
        // handled.
        startActivityForResult(intent, MAIN_WINDOW_REQUEST_CODE);
        // The scanner is released while the main screen runs. The field becomes null, so onStart
        // creates a new manager when this screen starts again.
        disposeResources();
    }

    @Override
    public void fireScannerEvent(String barcode) {
        // A scan from the one-argument path is passed on as allowing auto-login.
        fireScannerEvent(barcode, true);
    }

    @Override
    public void fireScannerEvent(String scannerEventData, boolean isAutoLoginAllowed) {

        LoginScanResult scanResult;

        scanResult = ScannerManager.parseLoginScanResult(scannerEventData);

        // A scan that yields an email replaces the user name field.
        if (!scanResult.Email.isEmpty()) {
            userName.setText(scanResult.Email);
            userName.requestFocus();
        }

        // Logon then starts with no button press whenever the resulting login name, typed,
        // selected or scanned, passes validation.
        if (validateLogin() == "") {
            logon();
        }
    }
}
