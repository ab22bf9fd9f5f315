/*
 * Asks for the settings-access password and, on a match, marks settings access granted on the
 * application object and returns RESULT_OK; cancel and Back return RESULT_CANCELED. The OK button
 * and the Enter key both compare the typed text with the stored password.
 */
package e.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import e.client.config.GeneralSettings;

public class SettingsAccessLoginActivity extends Activity {
    private Button _okLoginButton;
    private Button _CancelLoginButton;
    private EditText _editTextLoginPassword;
    private GeneralSettings mGeneralSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_access_login_screen);
        mGeneralSettings = new GeneralSettings(this);
        init();

    }

    private void init() {
        _okLoginButton = findViewById(R.id.buttonSettingsAccessLogin);
        _CancelLoginButton = findViewById(R.id.buttonSettingsAccessLoginCancel);
        _editTextLoginPassword = findViewById(R.id.editTextTextPasswordSettingsAccessLogin);

        _CancelLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        _okLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pass = _editTextLoginPassword.getText().toString();
                // The typed text is compared exactly, without trimming, and the stored value is
                // read again on every attempt. A mismatch leaves the screen open with no message.
                String settigsPass = mGeneralSettings.getPasswordSettingsAccess("");
                if (pass.equals(settigsPass)) {
                    successfulLogin();
                } else {
                    return;
                }
            }
        });

        _editTextLoginPassword
                .setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // If the event is a key-down event on the "enter"
                        // button
                        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                                && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            String pass = _editTextLoginPassword.getText().toString();
                            String settigsPass = mGeneralSettings.getPasswordSettingsAccess("");
                            if (pass.equals(settigsPass)) {
                                successfulLogin();
                            } else {
                                // Returning false on a wrong password lets the Enter key go on to
                                // the field's normal handling.
                                return false;
                            }
                            return true;
                        }
                        return false;
                    }
                });
    }
    /**
     * The access flag lives on the application, so it outlasts this activity; the empty Intent
     * gives the caller a non-null data argument in onActivityResult.
     */
    private void successfulLogin() {
        ((X2App) getApplication()).setHasSettingsAccess(true);
        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.settings_access_login_access_granted), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is treated the same as the cancel button.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
