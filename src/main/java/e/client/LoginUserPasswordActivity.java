/*
 * Collects a user name and password, typed or filled from a scan, validates them and starts
 * EClientActivity with the login and the SystemInfo from the launching intent. A ScannerManager is
 * built in onStart, its mode is saved in onPause and applied again on the next start, and it is
 * released in onStop, in onDestroy and right after the main screen starts. Keys from a wedge
 * scanner go to the manager before normal dispatch. When the main screen returns, its result code
 * decides whether this screen closes or clears its fields for another login.
 */
package e.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import e.client.common.LoginMode;
import e.client.common.ScannerMode;
import e.client.config.DeviceSettingsLogging;
import e.client.config.SystemInfo;
import e.client.login.LoginInfo;
import e.client.scanning.IScannable;
import e.client.scanning.LoginScanResult;
import e.client.scanning.ScannerHelper;
import e.client.scanning.ScannerManager;
import e.client.screen.ClientHelper;
import e.client.util.Log;
import e.client.xml.LoginBase;

import java.io.File;

public class LoginUserPasswordActivity extends LoginBase implements IScannable {

    /**
     * Request code for the main screen; onActivityResult compares against it to decide whether
     * this screen closes.
     */
    private static final int MAIN_WINDOW_USER_PASSWORD = 600;
    /**
     * Passed to finishActivity on cancel or change-login, which closes a child activity started
     * with this code if one is still open.
     */
    private static final int MAIN_WINDOW_REQUEST_CODE = 500;
    private final static String Tag = "LoginActivity";

    private ImageButton logonButton;
    private ImageButton cancelButton;
    private ImageButton changeLoginButton;
    private EditText userName;
    private EditText password;
    private SystemInfo _systemInfo;
    private ScannerManager _scannerManager;
    /**
     * Mode captured in onPause and handed to the new manager in onStart; null until the first
     * pause.
     */
    private ScannerMode _scannerMode;
    private ScannerHelper _scannerHelper;
    private LinearLayout changeLoginContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_user_password);
        // Created before anything else that can receive keys, because dispatchKeyEvent reads it on
        // every key event.
        _scannerHelper = new ScannerHelper(this);

        initAtStart();

        setTitle(R.string.logon_caption);

        logonButton = findViewById(R.id.imageButtonLogon);
        logonButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.imageButtonCancel);
        cancelButton.setOnClickListener(this);
        changeLoginButton = findViewById(R.id.imageButtonChange);
        changeLoginButton.setOnClickListener(this);
        changeLoginContainer = findViewById(R.id.changeLoginContainer);

        userName = findViewById(R.id.editTextTextLogin);
        password = findViewById(R.id.editTextTextPassword);

        userName.requestFocus();

        password.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    logon();
                    // Consuming Enter keeps it out of the password field; every other key falls
                    // through to normal handling.
                    return true;
                }
                return false;
            }
        });

        // May be null when the launching intent carries no SystemInfo extra;
        // setChangeLoginButtonVisibility then leaves the container as the layout defines it, and
        // the null is passed on to the main screen.
        _systemInfo = (SystemInfo) getIntent().getSerializableExtra("SystemInfo");

        setChangeLoginButtonVisibility();

    }

    /**
     * When the wedge scanner consumes a key, this returns true without calling super, so the key
     * never reaches the focused field.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (_scannerHelper.isScanningEnabled()) {
            if (_scannerManager != null && _scannerManager.isWedgeScannerEnabled()) {
                // A key the manager does not claim still gets normal dispatch, so typing into the
                // fields keeps working with the wedge scanner on.
                boolean scannerKeyEvent = _scannerManager.onWedgeScannerEvent(event);
                return scannerKeyEvent || super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Runs from both onCreate and onResume, so logging and orientation follow settings changed
     * while this screen was in the background.
     */
    protected void initAtStart() {
        initializeLogging();
        ClientHelper.setOrientationMode(this);
    }

    public void setChangeLoginButtonVisibility() {

        if (_systemInfo != null) {
            // Only LoginMode.Both shows the change-login container; any other mode hides it.
            if (_systemInfo.LoginMode == LoginMode.Both) {
                changeLoginContainer.setVisibility(View.VISIBLE);
            } else {
                changeLoginContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new manager is built on the first start, and on every start with non-ValtaLor
        // scanning. onStop disposes it under that same condition. The mode saved in onPause is
        // applied again here, and it is null before the first pause.
        if (_scannerManager == null || _scannerHelper.isScanningEnabled() && !_scannerHelper.isValtaLorScanningEnabled()) {
            // When the saved mode is Off and a manager still exists, that manager is switched off
            // before a new one replaces it.
            if (_scannerMode == ScannerMode.Off && _scannerManager != null) {
                _scannerManager.setScannerMode(_scannerMode);
            }

            _scannerManager = new ScannerManager(this);
            _scannerManager.setScannerMode(_scannerMode);
            _scannerManager.InitializeScannerSupport();
            _scannerManager.setScannerMode(_scannerMode);
        }
    }

    @Override
    protected void onStop() {
        if (_scannerHelper.isScanningEnabled() && !_scannerHelper.isValtaLorScanningEnabled()) {
            disposeResources();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Released unconditionally here, unlike in onStop.
        disposeResources();

        super.onDestroy();
    }

    private void disposeResources() {
        // The null check lets onStop, onDestroy and startMainScreen all call this; after the first
        // call the field is null and later calls do nothing.
        if (_scannerManager != null) {
            _scannerManager.RemoveScannerSupport();
            _scannerManager.cleanUp();
            _scannerManager = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The mode is captured only while a manager exists; otherwise the earlier saved mode is
        // kept for the next onStart.
        if (_scannerHelper.isScanningEnabled() && _scannerManager != null) {
            _scannerMode = _scannerManager.getScannerMode();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        initAtStart();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButtonLogon:
                logon();
                break;
            case R.id.imageButtonCancel:
                // Tells the caller to go back to system selection before this screen closes.
                setResult(RESULT_CODE_CHOOSE_SYSTEM);
                finish();
                this.finishActivity(MAIN_WINDOW_REQUEST_CODE);
                break;
            case R.id.imageButtonChange:
                setResult(30); // login type selection
                finish();
                this.finishActivity(MAIN_WINDOW_REQUEST_CODE);
                break;
        }
    }

    private void logon() {
        // validateLogin returns an empty string for valid input, else the first failure message.
        String error = validateLogin();
        if (!error.isEmpty()) {
            showLoginValidationFailed(error);
        } else {
            LoginInfo info = createLoginInformation();
            logonSuccess(info);
        }
    }

    /**
     * Checks run in a fixed order and the first failure wins, so an empty user name is reported
     * even when the password is empty too. The user name is trimmed for both of its checks; the
     * password is trimmed only for the empty check, so a password of spaces is rejected.
     */
    private String validateLogin() {
        boolean isEmpty = isUserNameEmpty(userName.getText().toString().trim());
        if (isEmpty) {
            return "Enter username!";
        }
        boolean isTooLong = isUserNameTooLong(userName.getText().toString().trim());
        if (isTooLong) {
            return "The username is unreasonably long!";
        }
        boolean isPasswordEmpty = isPasswordEmpty(password.getText().toString().trim());
        if (isPasswordEmpty) {
            return "Enter password!";
        }
        return "";
    }

    private boolean isUserNameTooLong(String username) {
        // The limit is inclusive: 100 characters pass, 101 fail.
        if (username.length() > 100) {
            return true;
        }
        return false;
    }

    private boolean isUserNameEmpty(String username) {
        if (username.isEmpty()) {
            return true;
        }
        return false;
    }

    private boolean isPasswordEmpty(String password) {
        if (password.isEmpty()) {
            return true;
        }
        return false;
    }

    private void showLoginValidationFailed(String message) {
        Context context = getApplicationContext();

        CharSequence text = message;
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(context, text, duration);

        toast.show();

    }

    private LoginInfo createLoginInformation() {
        // The user name is sent trimmed but the password exactly as typed, so spaces around a
        // password are kept.
        LoginInfo info = new LoginInfo(userName.getText().toString().trim(), password.getText().toString(), LoginMode.UserPassword);

        return info;
    }

    private void initializeLogging() {

        final DeviceSettingsLogging logging = new DeviceSettingsLogging(this);
        final boolean loggingEnabled = logging.getEnableLogging(true);

        if (loggingEnabled) {
            final int maxFileSize = 1000000; // 1 MB
            // getExternalFilesDir("") gives the root of the app's external files directory, where
            // log.txt is written and capped at 1,000,000 bytes.
            Log.open(this.getExternalFilesDir("") + File.separator + "log.txt", Log.VERBOSE, maxFileSize);
        } else {
            Log.setCurrentPriority(Log.DISABLED);
        }
    }

    @Override
    public void logonFailure() {
    }

    @Override
    public void logonSuccess(LoginInfo loginInfo) {
        startMainScreen(loginInfo);
    }

    private void startMainScreen(LoginInfo loginInfo) {
        Intent intent = new Intent(this, EClientActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("SystemInfo", _systemInfo);
        bundle.putSerializable("LoginInfo", loginInfo);

        intent.putExtras(bundle);
        startActivityForResult(intent, MAIN_WINDOW_USER_PASSWORD);

        // Releasing the scanner here means this hidden screen holds none; since the field is then
        // null, onStart builds a new manager when the user comes back.
        disposeResources();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a main-screen result other than RESULT_CODE_STAY_IN_LOGIN closes this screen; that
        // code, or any other request code, clears both fields for a new login.
        if (requestCode == MAIN_WINDOW_USER_PASSWORD && resultCode != RESULT_CODE_STAY_IN_LOGIN) {
            finish();
        } else {
            // Clear the controls
            password.setText("");
            userName.setText("");

            userName.requestFocus();
        }
    }

    @Override
    public void fireScannerEvent(String scanResult) {
        // Delegates with disposeResources set to true.
        fireScannerEvent(scanResult, true);
    }

    @Override
    public void fireScannerEvent(String scanResult, boolean disposeResources) {

        // Fields are overwritten only for non-empty scanned values, so a scan holding only a
        // password keeps a typed user name.
        LoginScanResult loginScanResult = ScannerManager.parseLoginScanResult(scanResult);

        if (!loginScanResult.User.isEmpty()) {
            userName.setText(loginScanResult.User);
            userName.requestFocus();
        }

        if (!loginScanResult.Password.isEmpty()) {
            password.setText(loginScanResult.Password);
            // When both values are scanned, focus ends on the password field.
            password.requestFocus();
        }

        String error = validateLogin();
        if (error == "")
            logon();

    }

}
