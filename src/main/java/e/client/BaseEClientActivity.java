/*
 * Runs one terminal-client session on screen. onCreate reads SystemInfo and LoginInfo from the
 * launching intent, builds connection and terminal details (Astro settings, auto-update files,
 * recent users) and starts the connection through ClientLayout, which reports back through
 * onClientEvent. That handler schedules or cancels a delayed progress dialog, hands each screen's
 * actions to the subclass's displayActions and finishes the activity on disconnect. Key events are
 * matched against the configured function-key shortcuts and forwarded to ClientLayout, throttled
 * by a repeat interval. In OpenId mode a Handler-driven timer checks token expiry on each tick,
 * refreshes tokens through AppAuth and passes new tokens to the layout.
 */
package e.client;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import e.client.actionbar.ActionbarActivity;
import e.client.autoupdate.AutoUpdateEventListener;
import e.client.autoupdate.AutoUpdateHelper;
import e.client.com.ConnectionInfo;
import e.client.com.TerminalInfo;
import e.client.common.DisconnectAction;
import e.client.common.IAction;
import e.client.common.IScreen;
import e.client.common.LoginMode;
import e.client.common.ShortcutKeyHelper;
import e.client.config.AstroSystemInfo;
import e.client.config.AstroSystemSetting;
import e.client.config.AstroSystemSettings;
import e.client.config.DeviceSettingsAppearance;
import e.client.config.DeviceSettingsAutoUpdate;
import e.client.config.FunctionKeyDeviceSettings;
import e.client.config.FunctionKeyInfo;
import e.client.config.FunctionKeySettings;
import e.client.config.SystemInfo;
import e.client.config.SystemType;
import e.client.login.LoginInfo;
import e.client.openid.AuthStateManager;
import e.client.openid.AuthorizeData;
import e.client.openid.Configuration;
import e.client.openid.OpenIdHelper;
import e.client.recentusers.RecentUsersHelper;
import e.client.screen.ClientHelper;
import e.client.screen.ClientLayoutListener;
import e.client.util.Log;
import e.client.util.Util;
import e.client.view.ClientLayout;
import e.client.view.buttonbar.ButtonBarView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

/**
 * Subclasses supply displayActions and may override onFormPost; onCreate registers this activity
 * as the ClientLayout listener, so connection events arrive in onClientEvent.
 */
public abstract class BaseEClientActivity extends ActionbarActivity implements ClientLayoutListener,
		AutoUpdateEventListener {
	private static final String Tag = "BaseEClientActivity";

	private ProgressDialog _progressDialog;

	private Handler _progressDialogHandler;

	private Runnable _progressDialogRunnable;

	/**
	 * Static, so the flag is shared by every instance of this class. CancelOrHideProgressDialog
	 * sets it and DispatchProgressDialog clears it; the delayed runnable reads it when it fires,
	 * so a cancel between scheduling and firing keeps the dialog hidden.
	 */
	private static boolean _shallCancelProgressDialog;

	private ExecutorService _executor;
	private AuthorizationService _authService;
	private AuthStateManager _authStateManager;
	private Configuration _configuration;
	private SystemInfo _systemInfo;
	/**
	 * Set when ClientLayout did not accept a token update; on the next timer tick the current
	 * tokens are sent again instead of expiry being evaluated.
	 */
	private boolean _shallResendSameTokenAgain = false;
	/**
	 * Built lazily by createTokenRefreshTimer; while it is null, startRefreshTokenTimer and
	 * removeAllStartedRefreshTokenTimers do nothing.
	 */
	Runnable _refreshTokenTimerRunnable;
	/**
	 * Created with the no-argument constructor, so posted ticks run on the Looper of the thread
	 * that constructs the activity.
	 */
	Handler _refreshTokenTimerHandler = new Handler();

	protected IScreen _screen;

	ClientLayout _clientLayout;
	ButtonBarView _buttonBar;
	boolean _ignoreFormPost = false;

	private LoginMode _loginMode = LoginMode.UserPassword;
	int _currentOrientation = 0;
	boolean _isDoingOrientationChange = false;
	protected boolean _IsApkInstallationStarted = false;

	/**
	 * Earliest time the next shortcut lookup may run; initialize sets it to the current time so
	 * the first key press is checked.
	 */
	Date _nextAllowedRepetition;
	ArrayList<FunctionKeyInfo> _functionKeys;
	FunctionKeySettings _functionKeySettings;
	ShortcutKeyHelper _shortcutHelper;

	@Override
	public void onBackPressed() {
		// Back navigation is left to the layout instead of finishing the activity.
		_clientLayout.goBack();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// When shortcuts are disabled, every event goes straight to the default dispatch below.
		boolean fireFunctionKeyOnScrollLock = _functionKeySettings.EnableShortcuts;

		if (fireFunctionKeyOnScrollLock) {
			Date now = Calendar.getInstance().getTime();
			// The window is advanced before the ACTION_DOWN test, so key-up events also use it up.
			// Example with MaxRepeatInterval 200: a press at t=0 is checked and moves the next
			// allowed time to t=200; a press at t=150 skips shortcut lookup but is still
			// dispatched normally.
			boolean timeToFireKey = now.after(_nextAllowedRepetition);
			if (timeToFireKey) {
				Calendar calendarObj = Calendar.getInstance();
				calendarObj.add(Calendar.MILLISECOND, _functionKeySettings.MaxRepeatInterval);

				_nextAllowedRepetition = calendarObj.getTime();

				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					int unicode = event.getUnicodeChar();
					int keycode = event.getKeyCode();
					String keyString = KeyEvent.keyCodeToString(keycode);
					int metaState = event.getMetaState();
					// The character produced with the current modifiers applied; 0 when the key
					// yields no character.
					char unicodeKey = (char) event.getUnicodeChar(metaState);
					String metaString = _shortcutHelper.metaStateToString(metaState);
					String shortcutKeyWithMetaState = "";
					String fireFunctionKey = null;

					// A meta string longer than one character holds one or more modifier names
					// joined by "|"; they are reduced to a short form, so a modified "a" becomes a
					// lookup text such as the modifier name plus "+A".
					if (metaString.length() > 1) {
						String[] metaStates = metaString.split("\\|");
						shortcutKeyWithMetaState = _shortcutHelper.useShortNameIfCommonMetaStateExist(metaStates);
					} else {
						shortcutKeyWithMetaState = "";
					}

					// Lookup falls back in three steps: modifiers plus character, the bare
					// character upper-cased, and finally only the key code name passed as
					// keyString.
					if (shortcutKeyWithMetaState.length() > 1 && unicodeKey != 0) {
						shortcutKeyWithMetaState += '+' + String.valueOf(unicodeKey).toUpperCase();
						fireFunctionKey = getFunctionKeyIfShortcutExist(shortcutKeyWithMetaState,
								keyString, true);
					} else if (unicodeKey != 0) {
						fireFunctionKey = getFunctionKeyIfShortcutExist(String.valueOf(unicodeKey).toUpperCase(), keyString, true);
					} else {
						fireFunctionKey = getFunctionKeyIfShortcutExist("", keyString, true);
					}

					if (fireFunctionKey != null) {
						sendFunctionKey(fireFunctionKey);
					}
				}
			}
		}

		// The event is always passed on, so a matched shortcut does not consume the key.
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Walks the function keys in stored order; each ShortcutKeys entry may hold several
	 * comma-separated alternatives, and the first alternative equal (ignoring case) to either the
	 * combined text or the key code name, such as "KEYCODE_F1", wins. With preventBackNavigation
	 * set, any match on the back key returns null, so back can never fire a function key.
	 */
	private String getFunctionKeyIfShortcutExist(String shortcutKeyWithMetaState,
											  String keyString, boolean preventBackNavigation)
	{
		for (FunctionKeyInfo functionKey : _functionKeys) {
			for (String shortcut : functionKey.ShortcutKeys) {
				String[] shortCutArr = shortcut.split(Pattern.quote(","));
				for (String s : shortCutArr) {
					if (s.equalsIgnoreCase(shortcutKeyWithMetaState) ||
							s.equalsIgnoreCase(keyString)) {
						if (preventBackNavigation && keyString.equalsIgnoreCase(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_BACK))) {
							return null;
						}
						return functionKey.FunctionName;
					}
				}
			}
		}
		return null;
	}

	private void sendFunctionKey(String fireFunctionKey) {
		// The name "OpenShortcutDialog" is handled here by listing the shortcuts; every other name
		// is passed to the layout.
		if (fireFunctionKey.equalsIgnoreCase("OpenShortcutDialog")) {
			showShortcuts();
		} else {
			_clientLayout.fireFunctionKeyEvent( fireFunctionKey );
		}
	}

	/**
	 * Returns null for a null or empty name; otherwise reads the named system from the Astro
	 * settings.
	 */
	private AstroSystemInfo GetAstroSystem(String systemName) {
		if (systemName == null || systemName.isEmpty()) {
			return null;
		}
		return new AstroSystemSettings(this, false).fetchSystem(systemName);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ClientHelper.setOrientationMode(this);

		setContentLayout();

		initialize();

		Intent intent = getIntent();

		App.setValues(this, this.getWindowManager());

		_clientLayout = (ClientLayout) findViewById(R.id.clientLayout1);
		_clientLayout.init(super.getCacheDir(), this);

		_buttonBar = (ButtonBarView) findViewById(R.id.buttonBar);

		// Restores the layout state that onSaveInstanceState stored.
		if (savedInstanceState != null) {
			_clientLayout.resumeState(savedInstanceState);
		}

		// Both extras are dereferenced without null checks, so the launching intent has to carry
		// SystemInfo and LoginInfo.
		_systemInfo = (SystemInfo) intent
				.getSerializableExtra("SystemInfo");
		LoginInfo mLoginInfo = (LoginInfo) intent
				.getSerializableExtra("LoginInfo");

		_loginMode = mLoginInfo.getLoginMode();

		ConnectionInfo connInfo = new ConnectionInfo(_systemInfo.Host,
				_systemInfo.Port, _systemInfo.SSL,
				_systemInfo.SSLAcceptAnyCertificate);

		_clientLayout.registerListener(this);

		TerminalInfo terminalInfo = new TerminalInfo(getApplicationContext());

		_currentOrientation = getResources().getConfiguration().orientation;
		terminalInfo.setOrientation(_currentOrientation);

		// For Astro systems the Tag holds an AstroSystemSetting whose file path locates the Astro
		// details; these go to the server as additional terminal info under "Astro." keys.
		if (_systemInfo.SystemType == SystemType.Astro) {
			final String filePath = ((AstroSystemSetting) _systemInfo.Tag).getFilePath();

			AstroSystemInfo astroSystemInfo = AstroSystemInfo.GetAstroSystem(filePath, this);
			terminalInfo.AddAdditionalInfo("Astro.Host", astroSystemInfo.AstroHost);
			terminalInfo.AddAdditionalInfo("Astro.BlsaPort", Integer.toString(astroSystemInfo.BlsaPort));
			terminalInfo.AddAdditionalInfo("Astro.AimInstance", astroSystemInfo.AimInstance);
			terminalInfo.AddAdditionalInfo("Astro.ProfileKey", astroSystemInfo.ProfileKey);
			terminalInfo.AddAdditionalInfo("Astro.SSL", String.valueOf(astroSystemInfo.SSLAstro));
			terminalInfo.AddAdditionalInfo("Astro.SSLAcceptAnyCertificate", String.valueOf(astroSystemInfo.getSSLAcceptAnyCertificateAstro()));
		}

		DeviceSettingsAutoUpdate autoUpdateSettings = new DeviceSettingsAutoUpdate(this);
		// Auto update counts as enabled when the setting has never been stored.
		boolean autoUpdateEnabled = autoUpdateSettings.getAutoUpdateEnabled(/* defaultValue */ true);

		String autoUpdateProfile = autoUpdateSettings.getAutoUpdateProfile(/* defaultValue */ "").trim();

		// With auto update on, a non-blank profile is required, then the installation state is
		// checked, and only after both pass are the profile and application files attached to the
		// terminal info.
		if (autoUpdateEnabled) {
			if (Util.isNullOrWhiteSpace(autoUpdateProfile)) {
				String errorMessage = "Auto update profile is missing!";
				logError(errorMessage, /* e */ null);
				displayMessage(getString(R.string.autoupdate_profile_is_missing));
				return;
			}

			try {
				boolean isNewOrUpdatedInstallation = AutoUpdateHelper.isNewOrUpdatedInstallation(getApplicationContext());

				// A new or updated installation that still has a downloaded APK stores that APK's
				// hash and empties the download folder; a failure there stops startup with its own
				// message. Otherwise the helper reconciles hash and download for the unchanged
				// installation.
				if (isNewOrUpdatedInstallation) {
					if (AutoUpdateHelper.downloadedApkFileExists(getApplicationContext())) {
						try {
							AutoUpdateHelper.storeHashForDownloadedApk(getApplicationContext());

							AutoUpdateHelper.clearDownloadFolder(getApplicationContext());
						} catch (Exception e) {
							String errorMessage = "Auto update error! Could not store APK hash.";
							logError(errorMessage, e);
							displayMessage(getString(R.string.autoupdate_could_not_store_apk_hash));
							return;
						}
					}
				} else {
					AutoUpdateHelper.updateHashAndClearDownloadIfVersionSame(getApplicationContext());
				}
			} catch (Exception e) {
				String errorMessage = "Auto update error! Error when validating installation status.";
				logError(errorMessage, e);
				displayMessage(getString(R.string.autoupdate_could_not_validate_installation));
				return;
			}

			terminalInfo.setAutoUpdateProfile(autoUpdateProfile);

			try {
				terminalInfo.setApplicationFiles(AutoUpdateHelper.getApplicationFiles(getApplicationContext()));
			} catch (Exception e) {
				String errorMessage = "Auto update error! Could not get app files. Please try again. Contact your system administrator if the problem persists.";
				logError(errorMessage, e);
				displayMessage(getString(R.string.autoupdate_could_not_get_application_files));
				return;
			}
		}

		// Recent users and the last user are attached for the login screen; parse errors and other
		// errors show different messages.
		try {
			terminalInfo.setRecentUsers(RecentUsersHelper.getRecentUsers(getApplicationContext()));
			terminalInfo.setLastUser(RecentUsersHelper.getLastUser(getApplicationContext()));
		} catch (ParseException e) {
			String errorMessage = "Recent Users list error! Parse error. Contact your system administrator if the problem persists.";
			logError(errorMessage, e);
			displayMessage(getString(R.string.recentuser_parse_error));
			return;
		} catch (Exception e) {
			String errorMessage = "Recent Users list error! Unknown error. Contact your system administrator if the problem persists.";
			logError(errorMessage, e);
			displayMessage(getString(R.string.recentuser_unknown_error));
			return;
		}

		// The dialog and its handler exist only when every check above passed.
		CreateProgressDialog();

		// In OpenId mode the tokens from the login step are handed to the layout helper before
		// connecting, and the authorization service and refresh timer are prepared.
		if (_loginMode == LoginMode.OpenId) {
			_clientLayout.getHelper().setAuthorizeData(new AuthorizeData(mLoginInfo.getIdToken(), mLoginInfo.getAccessToken()));
			reCreateAuthorizedSession();
		}

		_clientLayout.getHelper().setConnectionInfo(connInfo);
		// Connection info is set on the helper before beginConnect starts the connection.
		_clientLayout.beginConnect(connInfo, terminalInfo, mLoginInfo);
	}

	/**
	 * Each call creates a new single-thread executor, reloads the OpenId configuration and
	 * replaces the authorization service, disposing the old one; it runs from onCreate and again
	 * from every onResume. The refresh timer is created here only when a refresh token exists, and
	 * posting it is left to onResume.
	 */
	private void reCreateAuthorizedSession() {
		_executor = Executors.newSingleThreadExecutor();
		_configuration = OpenIdHelper.getOpenIdConfiguration(this, _systemInfo);
		_authStateManager = AuthStateManager.getInstance(this, false);
		if (_authService != null) {
			_authService.dispose();
		}
		_authService = createAuthorizationServiceWithoutBrowserMatch();
		createAndStartTokenRefreshTimer();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * The dialog is cancelable so the user can dismiss it; it is only shown later by the delayed
	 * runnable.
	 */
	private void CreateProgressDialog() {
		_progressDialog = new ProgressDialog(this);
		_progressDialog.setTitle(R.string.loading);
		_progressDialog.setMessage(getApplicationContext().getText(
				R.string.WorkingPleaseWait));
		_progressDialog.setCancelable(true);

		_progressDialogHandler = new Handler();
		CreateRunnableProgressDialog();
	}

	private void CreateRunnableProgressDialog() {
		_progressDialogRunnable = new Runnable() {

			@Override
			public void run() {
				// We are in the progress dialog timer callback, if we are done closing the activity we just ignore
				// to show the dialog
				if (!isFinishing() && !_shallCancelProgressDialog) {
					if (_progressDialog != null){
						_progressDialog.show();
					}
				}
			}
		};
	}

	/**
	 * Layout choice comes from the appearance setting, defaulting to the standard layout.
	 */
	private void setContentLayout() {
		boolean useForceButtonBarToTheBottom = new DeviceSettingsAppearance(
				this).getUseForceButtonBarToTheBottom(false);
		if (useForceButtonBarToTheBottom) {
			setContentView(R.layout.client_activity_replaced_button_bar);
		} else {
			setContentView(R.layout.client_activity);
		}
	}

	@Override
	protected void onResume() {
		// When an update installation has started, the activity is finished.
		if (AutoUpdateHelper.UpdateStarted) {
			super.finish();
		}

		// In OpenId mode the session is rebuilt, the timer runnable is created if a refresh token
		// exists and none was built yet, and a zero delay makes the first token check run right
		// away.
		if (_loginMode == LoginMode.OpenId){
			reCreateAuthorizedSession();
			if (isRefreshTokenEnabled() && _refreshTokenTimerRunnable == null) {
				Log.i(Tag, "Creating refresh token timer onResume()");
				createTokenRefreshTimer();
			}
			Log.i(Tag, "Starting refresh token timer onResume()");
			startRefreshTokenTimer(0);
		}

		super.onResume();
	}
	
	/**
	 * Logs only a non-empty message; the exception may be null.
	 */
	private void logError(String errorMessage, Exception e) {
		if (errorMessage != null && !errorMessage.isEmpty()) {
			Log.e(Tag, errorMessage, e);
		}
	}

	/**
	 * Errors are shown through the layout; null or empty messages are ignored.
	 */
	private void displayMessage(String message) {
		if (message != null && !message.isEmpty()) {
			_clientLayout.onDisplayError(message);
		}
	}

	/**
	 * Function-key settings are read once here; shortcut matching uses this snapshot for the
	 * activity's lifetime.
	 */
	private void initialize() {
		FunctionKeyDeviceSettings settingsFunctionKey = new FunctionKeyDeviceSettings(
				this, true);

		_functionKeySettings = settingsFunctionKey.fetchFunctionKeySettings();
		_functionKeys = settingsFunctionKey.fetchAllFunctionKeys();

		_nextAllowedRepetition = Calendar.getInstance().getTime();
		_shortcutHelper = new ShortcutKeyHelper();
	}

	/**
	 * The progress dialog and pending timer ticks are removed and the authorization service
	 * disposed before the layout disconnects and is recycled, so no queued runnable works on a
	 * destroyed session.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		closeProgressDialog();
		removeAllStartedRefreshTokenTimers();
		if (_authService != null) {
			_authService.dispose();
			_authService = null;
		}

		_clientLayout.unregisterListeners();
		_clientLayout.beginDisconnect();

		_clientLayout.recycle();
	}

	/**
	 * The reference is cleared after cancel; the show runnable checks for null, so a late tick
	 * shows nothing.
	 */
	private void closeProgressDialog() {
		if (_progressDialog != null) {
			_progressDialog.cancel();
		}
		_progressDialog = null;
		// The handler is not created when onCreate returned early
		if (_progressDialogHandler != null) {
			_progressDialogHandler.removeCallbacks(_progressDialogRunnable);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the layout state into the bundle that onCreate later passes to resumeState.
		_clientLayout.saveState(outState);
	}

	@Override
	public void onClientEvent(int eventID, Object parameter) {
		// For every event except FORMPOST and WORKING, the finally block cancels the progress
		// dialog, which those two leave scheduled. _ignoreFormPost is always reset to false here,
		// so it is true only while one of these events is being handled.
		_currentOrientation = getResources().getConfiguration().orientation;
		boolean cancelProgress = true;
		try {
			// CONNECTED is only logged; the finally block cancels any pending dialog.
			if (eventID == ClientLayout.CONNECTED) {
				Log.d(Tag, "Connected");
			} else if (eventID == ClientLayout.FORMPOST) {
				if (_ignoreFormPost) {
					Log.d(Tag, "Should not be here!");
				}

				Log.d(Tag, "Form post");

				// The progress dialog stays scheduled while the form is posted
				cancelProgress = false;
				// The show is posted with the ProgressDialogDelay resource as delay; if NEW_SCREEN
				// arrives first, the cancel flag keeps the dialog from appearing.
				DispatchProgressDialog();
				onFormPost(false);
			} else if (eventID == ClientLayout.NEW_SCREEN) {
				CancelOrHideProgressDialog();

				_ignoreFormPost = true;
				if (parameter == null) {
					handleNewScreen(null);
				} else {
					handleNewScreen((IScreen) parameter);
				}
			} else if (eventID == ClientLayout.UNHANDLEDEXCEPTION) {
				// UNHANDLEDEXCEPTION and DISPLAY_ERROR_MESSAGE are handled alike: actions are
				// cleared, the title shows the error text and navigation is turned off.
				CancelOrHideProgressDialog();

				_ignoreFormPost = true;
				handleNewScreen(null);

				_actionbar.setTitle(getResources().getString(
						R.string.error));

				_actionbar.setDisplayHomeAsUpEnabled(false);
				_actionbar.setDisplayShowTitleEnabled(true);
				_actionbar.setListNavigationEnabled(false);

				final String message = "Client error, will disconnect";
				if (parameter instanceof Exception) {
					Log.e(Tag, message, (Exception) parameter);
				}
			} else if (eventID == ClientLayout.DISPLAY_ERROR_MESSAGE) {
				CancelOrHideProgressDialog();

				_ignoreFormPost = true;
				handleNewScreen(null);

				_actionbar.setTitle(getResources().getString(
						R.string.error));

				_actionbar.setDisplayHomeAsUpEnabled(false);
				_actionbar.setDisplayShowTitleEnabled(true);
				_actionbar.setListNavigationEnabled(false);

				final String message = "Client error, will disconnect";
				if (parameter instanceof Exception) {
					Log.e(Tag, message, (Exception) parameter);
				}
			} else if (eventID == ClientLayout.WORKING) {
				// The progress dialog stays scheduled for this event
				cancelProgress = false;
				DispatchProgressDialog();

				// While working, the actions are cleared and the app name is shown until the next
				// screen arrives.
				handleNewScreen( null );

				_actionbar.setDisplayHomeAsUpEnabled(false);
				_actionbar.setDisplayShowTitleEnabled(true);
				_actionbar.setListNavigationEnabled(false);

				_actionbar.setTitle(getResources().getString(
						R.string.app_name));
			} else if (eventID == ClientLayout.RECONNECTING) {
				_actionbar.setTitle(getResources().getString(
						R.string.app_name));
			} else if (eventID == ClientLayout.DISCONNECTED) {
				// Result code 10 tells the caller to stay in the login dialog; any other
				// disconnect returns RESULT_OK, and both paths finish the activity.
				final int stayInSameScreenThatTriggeredDisconnect = 10;

				if (parameter != null && parameter instanceof DisconnectAction &&
						((DisconnectAction)parameter).getAction() == DisconnectAction.Action.StayInLoginDialog)  {
					Log.e(Tag, "Client error, show login dialog again");
					setResult(stayInSameScreenThatTriggeredDisconnect);
				} else {
					setResult( RESULT_OK );
				}
				signOut();
			} else if (eventID == ClientLayout.SILENT_FORMPOST) {

				Log.d(Tag, "Silent Form post (Not showing any feedback to the user. E.g. not showing any progress dialog)");

				// A silent post schedules no dialog, and the finally block still cancels any
				// pending one.
				onFormPost(true);
			}

		} finally {
			if (cancelProgress)
			{
				CancelOrHideProgressDialog();
			}
			_ignoreFormPost = false;
		}
	}

	private void signOut() {
		Log.d(Tag, "Disconnected");

		super.finish();
	}

	/**
	 * Each call posts another delayed show of the same runnable and clears the cancel flag first.
	 */
	private void DispatchProgressDialog() {
		_shallCancelProgressDialog = false;
		_progressDialogHandler.postDelayed(_progressDialogRunnable, getApplicationContext().getResources().getInteger(R.integer.ProgressDialogDelay));

	}

	private void CancelOrHideProgressDialog() {

		_shallCancelProgressDialog = true;

		// Keeps a pending delayed show from showing the dialog and closes it if it is already shown
		if (_progressDialog != null) {
			_progressDialog.cancel();
		}
	}

	/**
	 * Redraws only when actions or scanner mode changed. Example: previous and new screens each
	 * have 3 actions, all isEquals pairwise, same scanner mode, so nothing is redrawn; a count of
	 * 4 against 3, one differing action or a different scanner mode calls displayActions. A null
	 * screen clears the actions.
	 */
	void handleNewScreen(IScreen newScreen) {
		IScreen previousScreen = _screen;

		_screen = newScreen;

		if (newScreen != null){
			boolean identicalScreens = (previousScreen != null && previousScreen.getActions().size() == newScreen.getActions().size());

			if(identicalScreens){
				boolean isSameScanerMode = previousScreen.getScannerMode() == newScreen.getScannerMode();

				int i = 0;
				while (i < _screen.getActions().size()) {

					if(!previousScreen.getActions().get(i).isEquals(newScreen.getActions().get(i))){
						identicalScreens = false;
						break ;
					}

					++i;
				}

				identicalScreens = isSameScanerMode ? identicalScreens : false;
			}

			if(!identicalScreens){
				displayActions(newScreen.getActions());
			}

		} else {
			displayActions(null);
		}
	}

	/**
	 * Subclasses show the given actions; null means no actions should be shown.
	 */
	abstract void displayActions(ArrayList<IAction> actions);

	public ButtonBarView getButtonBar() {
		return _buttonBar;
	}

	/**
	 * Hook for subclasses, empty by default; the flag is true only for SILENT_FORMPOST.
	 */
	void onFormPost(boolean isSilentFormPost) {
	}

	@Override
	public boolean onHome() {
		// Returns false when there is no screen or no session, leaving home handling to the
		// caller; otherwise fires the first session.
		if (_screen == null || _screen.getSessions() == null || _screen.getSessions().getSize() <= 0) {
			return false;
		}

		_screen.getSessions().get(0).fire();
		return true;
	}

	/**
	 * The layout's control-to-function-key map travels as a serializable extra; request code 1.
	 */
	private void showShortcuts() {

		final Intent intent = new Intent(this,
				AvailableShortcutsActivity.class);

		intent.putExtra("funcskeyid",
				(HashMap)_clientLayout.getHelper().getControlsFunctionKeys());

		startActivityForResult(intent, 1);
	}

	/**
	 * Only the connection builder from the OpenId configuration is set; all other AppAuth settings
	 * keep their defaults.
	 */
	private AuthorizationService createAuthorizationServiceWithoutBrowserMatch() {
		Log.i(Tag, "Creating authorization service without browser match");
		AppAuthConfiguration.Builder builder = new AppAuthConfiguration.Builder();
		AppAuthConfiguration appAuthConfiguration = builder
				.setConnectionBuilder(_configuration.getConnectionBuilder())
				.build();
		return new AuthorizationService(this, appAuthConfiguration);
	}

	/**
	 * Refreshing is possible only when the current auth state holds a refresh token.
	 */
	private boolean isRefreshTokenEnabled() {
		return _authStateManager != null && _authStateManager.getCurrent() != null &&
				_authStateManager.getCurrent().getRefreshToken() != null;
	}

	private void createAndStartTokenRefreshTimer() {
		if (isRefreshTokenEnabled()) {
			createTokenRefreshTimer();
		}
	}

	/**
	 * Each tick passes the time left until the earlier of the two expiries to OpenIdHelper, then
	 * evaluates the tokens. Example: shortest expiry at now plus 300000 ms passes 300000. The
	 * finally block removes queued ticks and posts the next one after the check interval, so
	 * exactly one tick stays pending even when the check throws.
	 */
	private void createTokenRefreshTimer(){
		if (_refreshTokenTimerRunnable == null) {
			_refreshTokenTimerRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						// A missing or unparsable id token yields -1 here.
						Long identityTokenExpirationTime = getIdentityTokenExpirationTime(_authStateManager.getCurrent().getIdToken());
						Long accessTokenExpirationTime = _authStateManager.getCurrent().getAccessTokenExpirationTime();
						Long shortestTokenExpirationTime = OpenIdHelper.getShortestTokenExpirationTime(identityTokenExpirationTime, accessTokenExpirationTime);
						Long currentTimeInMilliseconds = System.currentTimeMillis();
						OpenIdHelper.setTokenRefreshTimerValues(shortestTokenExpirationTime - currentTimeInMilliseconds);
						onTimerElapsedRefreshTokenIfNeeded();
					} catch (Exception ex) {
						logError("Unknown exception in createTokenRefreshTimer(). Error: ", ex);
					} finally {
						removeAllStartedRefreshTokenTimers();
						startRefreshTokenTimer(OpenIdHelper.getCheckTokenExpiryTimeIntervalMs());
					}
				}
			};
		}
	}

	/**
	 * Does nothing until the runnable exists, which requires a refresh token.
	 */
	private void startRefreshTokenTimer(long delayTimeInMilliseconds) {
		if (_refreshTokenTimerHandler != null && _refreshTokenTimerRunnable != null) {
			_refreshTokenTimerHandler.postDelayed(_refreshTokenTimerRunnable, delayTimeInMilliseconds);
		}
	}

	private void removeAllStartedRefreshTokenTimers() {
		if (_refreshTokenTimerHandler != null && _refreshTokenTimerRunnable != null) {
			_refreshTokenTimerHandler.removeCallbacks(_refreshTokenTimerRunnable);
		}
	}

	/**
	 * A pending resend takes priority over expiry checks. Otherwise a valid access token needs
	 * nothing, a due refresh requests new tokens, and a required re-login finishes the activity
	 * with RESULT_OK.
	 */
	private void onTimerElapsedRefreshTokenIfNeeded() {
		if (_shallResendSameTokenAgain) {
			sendTokenOnUpdate(_authStateManager.getCurrent().getIdToken(), _authStateManager.getCurrent().getAccessToken());
			return;
		}

		String accessToken = _authStateManager.getCurrent().getAccessToken();
		Long accessTokenExpirationTime = _authStateManager.getCurrent().getAccessTokenExpirationTime();
		String identityToken = _authStateManager.getCurrent().getIdToken();
		Long identityTokenExpirationTime = getIdentityTokenExpirationTime(identityToken);

		OpenIdHelper.TokenStatus tokenStatus = OpenIdHelper.decideOpenIdAuthenticationAction(
				accessToken,
				accessTokenExpirationTime,
				identityTokenExpirationTime,
				isRefreshTokenEnabled());

		if (tokenStatus == OpenIdHelper.TokenStatus.AccessTokenIsValid) {
			return;
		}
		if (tokenStatus == OpenIdHelper.TokenStatus.TimeToRefreshToken) {
			handleAuthorization(OpenIdHelper.AuthorizationStatus.RefreshTokenNow);
			return;
		}
		if (tokenStatus == OpenIdHelper.TokenStatus.LoginAgainToRenewToken) {
			setResult( RESULT_OK );
			signOut();
		}
	}

	/**
	 * Returns -1 for a null, empty or unparsable token; parse failures are also shown to the user.
	 */
	private long getIdentityTokenExpirationTime(String identityToken){
		if (identityToken != null && !identityToken.isEmpty()){
			try {
				return OpenIdHelper.getExpirationTimeFromJwt(identityToken);
			} catch (JSONException e) {
				String errorMessage = "Get expiration time from JWT error! Parse error while getting identity token expiration time. Contact your system administrator if the problem persists.";
				logError(errorMessage, e);
				displayMessage(getString(R.string.jwt_parse_error_while_getting_expiration_time));
			} catch (Exception e) {
				String errorMessage = "Get expiration time from JWT error! Unknown error while getting identity token expiration time. Contact your system administrator if the problem persists.";
				logError(errorMessage, e);
				displayMessage(getString(R.string.jwt_unknown_error_while_getting_expiration_time));
			}
		}
		return -1;
	}

	/**
	 * Tokens are stored on the helper first, then combined into one token string and sent to the
	 * layout. An exception clears the resend flag, so a failing send is not retried on every tick.
	 */
	private void sendTokenOnUpdate(String identityToken, String accessToken) {
		try {
			_clientLayout.getHelper().setAuthorizeData(new AuthorizeData(identityToken, accessToken));
			String tokenString = OpenIdHelper.buildAstroAuthorizationToken(identityToken, accessToken);
			if (_clientLayout.onOpenIdUpdateToken(tokenString)) {
				_shallResendSameTokenAgain = false;
			} else {
				// The token is sent again when the refresh timer elapses next time
				_shallResendSameTokenAgain = true;
			}
		} catch (Exception ex) {
			_shallResendSameTokenAgain = false;
			Log.e(Tag, "Error while sending refresh token for extending the users current login session. Error: ", ex);
		}
	}

	private void handleAuthStillOk() {
		Log.i(Tag, "Authorization is still OK");
		handleAuthorization(OpenIdHelper.AuthorizationStatus.IsAuthorized);
	}

	/**
	 * RefreshTokenIfNeeded lets AppAuth decide freshness and calls refreshToken; RefreshTokenNow
	 * forces a refresh request; any other status does nothing.
	 */
	private void handleAuthorization(OpenIdHelper.AuthorizationStatus status) {
		if (status == OpenIdHelper.AuthorizationStatus.RefreshTokenIfNeeded) {
			_authStateManager.getCurrent().performActionWithFreshTokens(_authService, this::refreshToken);
		} else if (status == OpenIdHelper.AuthorizationStatus.RefreshTokenNow) {
			refreshAccessToken();
		}
	}

	/**
	 * AppAuth callback; on error it only logs, leaving the auth state for the next tick to
	 * evaluate.
	 */
	private void refreshToken(String accessToken, String idToken, AuthorizationException ex) {
		if (ex != null) {
			logError("Token refresh failed!", ex);
			return;
		}
		sendTokenOnUpdate(idToken, accessToken);
	}

	private void refreshAccessToken() {
		Log.i(Tag, "Refreshing access token");
		TokenRequest tokenRequest = getTokenRequestWithInitialScope(_authStateManager.getCurrent().createTokenRefreshRequest());
		performTokenRequest(tokenRequest, this::handleAccessTokenResponse);
	}

	/**
	 * Rebuilds the refresh request with grant type refresh_token and the scope from the
	 * configuration, keeping the refresh token and additional parameters of the auth state's own
	 * request.
	 */
	private TokenRequest getTokenRequestWithInitialScope(TokenRequest currentTokenRequest) {
		return new TokenRequest.Builder(currentTokenRequest.configuration, currentTokenRequest.clientId)
				.setGrantType("refresh_token")
				.setScope(_configuration.getScope())
				.setRefreshToken(currentTokenRequest.refreshToken)
				.setAdditionalParameters(currentTokenRequest.additionalParameters)
				.build();
	}

	/**
	 * When client authentication cannot be built, a toast is shown and no request is sent.
	 */
	private void performTokenRequest(TokenRequest request, AuthorizationService.TokenResponseCallback callback) {
		ClientAuthentication clientAuthentication;
		try {
			clientAuthentication = _authStateManager.getCurrent().getClientAuthentication();
		} catch (ClientAuthentication.UnsupportedAuthenticationMethod ex) {
			String errorMssage = "Token request cannot be made, client authentication for the token endpoint could not be constructed";
			Log.e(Tag, errorMssage, ex);
			showNotAuthorizedMsg(getString(R.string.unsupported_authentication_method));
			return;
		}
		_authService.performTokenRequest(request, clientAuthentication, callback);
	}

	/**
	 * The auth state is updated first so that sendTokenOnUpdate reads the newly issued tokens.
	 */
	private void handleAccessTokenResponse(TokenResponse tokenResponse, AuthorizationException e) {
		if (e != null) {
			logError("Token refresh failed!", e);
			displayTokenRefreshError(e);
			return;
		}

		_authStateManager.updateAfterTokenResponse(tokenResponse, e);
		sendTokenOnUpdate(_authStateManager.getCurrent().getIdToken(), _authStateManager.getCurrent().getAccessToken());
	}

	/**
	 * Warns only when the earlier expiry is less than one minute away. Example: 45000 ms left
	 * shows the message, 90000 ms stays silent; an already expired token gives a negative value
	 * and also warns. A null shortest time shows nothing.
	 */
	private void displayTokenRefreshError(AuthorizationException e) {
		Long identityTokenExpirationTime = getIdentityTokenExpirationTime(_authStateManager.getCurrent().getIdToken());
		Long accessTokenExpirationTime = _authStateManager.getCurrent().getAccessTokenExpirationTime();
		Long shortestTokenExpirationTime = OpenIdHelper.getShortestTokenExpirationTime(identityTokenExpirationTime, accessTokenExpirationTime);
		if (shortestTokenExpirationTime == null) { return; }
		Long currentTimeInMilliseconds = System.currentTimeMillis();

		Long timeUntilShortestTokenExpirationTime = shortestTokenExpirationTime - currentTimeInMilliseconds;
		Long oneMinuteInMilliseconds = 60000L;

		if (timeUntilShortestTokenExpirationTime < oneMinuteInMilliseconds) {
			String message = "Error fetching login data to extend the session! If the problem persists, you will be logged out within a minute when your session expires. Error message: ";
			displayMessage(message + e.getMessage());
		}
	}

	/**
	 * Shown as a long toast instead of through the layout.
	 */
	private void showNotAuthorizedMsg(String errorMssage) {
		Toast.makeText(this, errorMssage, Toast.LENGTH_LONG).show();
	}
}
