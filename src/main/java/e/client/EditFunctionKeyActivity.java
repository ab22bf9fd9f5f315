/*
 * Edits one function key. The shortcut field captures the name of the next hardware key pressed,
 * the assign button appends that name to a comma-separated list of assigned shortcuts, and the
 * delete button clears the list. The key name passed in FUNCTION_KEY_NAME selects the entry to
 * load. On back, Save deletes, updates or creates that entry in FunctionKeyDeviceSettings, and the
 * activity finishes with RESULT_OK.
 */
package e.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import e.client.actionbar.ActionItem;
import e.client.actionbar.ActionbarActivity;
import e.client.common.ShortcutKeyHelper;
import e.client.config.FunctionKeyDeviceSettings;
import e.client.config.FunctionKeyInfo;

public class EditFunctionKeyActivity extends ActionbarActivity {

    public static final String FUNCTION_KEY_NAME = "funckeyname";

    EditText mFunctionName;
    TextView mAssignedShortcuts;
    EditText mShortcutKeyCode;
    /**
     * Null or empty means a new function key; it is set from createFunctionKey's result after the
     * first Save.
     */
    String mFunctionNameAsId;
    ShortcutKeyHelper mShortcutHelper;
    FunctionKeyDeviceSettings mFunctionKeyDeviceSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFunctionKeyDeviceSettings = new FunctionKeyDeviceSettings(this, true);
        mShortcutHelper = new ShortcutKeyHelper();

        setContentView(R.layout.edit_functionkey);

        Intent intent = getIntent();
        mFunctionNameAsId = intent.getStringExtra(EditFunctionKeyActivity.FUNCTION_KEY_NAME);

        mFunctionName = (EditText) findViewById(R.id.txtFunctionName);
        mAssignedShortcuts = (TextView) findViewById(R.id.txtAssignedShortcuts);
        mShortcutKeyCode = (EditText) findViewById(R.id.txtShortcutKeyCode);

        mShortcutKeyCode.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On key down the field is emptied; on any other action, such as key up, it is
                // filled with the key's name, e.g. "KEYCODE_F1". Returning false leaves the event
                // to the view's own handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    mShortcutKeyCode.setText("");
                    return false;
                } else {
                    mShortcutKeyCode.setText(KeyEvent.keyCodeToString(event.getKeyCode()));
                    return false;
                }
            }
        });

        final ImageButton btnAssignKeyCode = (ImageButton) findViewById(R.id.btnAssignKeyCode);
        btnAssignKeyCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mShortcutKeyCode.getText().toString().isEmpty()) {
                    return;
                }

                // Commas at both ends make only whole entries match. If "KEYCODE_F10" is assigned,
                // typing "KEYCODE_F1" is not treated as a duplicate, but typing "KEYCODE_F10"
                // again is rejected.
                if (("," + mAssignedShortcuts.getText().toString() + ",").contains("," + mShortcutKeyCode.getText().toString() + ",")) {
                    return;
                }

                // The first entry is written without a leading comma; later ones are appended
                // after a comma.
                if (mAssignedShortcuts.getText().length() > 0) {
                    mAssignedShortcuts.setText(mAssignedShortcuts.getText().toString() + "," + mShortcutKeyCode.getText().toString());
                    mShortcutKeyCode.setText("");
                } else {
                    mAssignedShortcuts.setText(mShortcutKeyCode.getText().toString());
                    mShortcutKeyCode.setText("");
                }
            }
        });

        final ImageButton btnDelete = (ImageButton) findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only clears the list on screen; the stored key is removed later, because Save
                // deletes an entry whose list is empty.
                mAssignedShortcuts.setText("");
            }
        });

        Load();
    }

    private void Load() {
        if (mFunctionNameAsId != null) {
            FunctionKeyInfo functionKeyInfo = mFunctionKeyDeviceSettings.fetchFunctionKey(mFunctionNameAsId);

            mFunctionName.setText(functionKeyInfo.FunctionName);
            mAssignedShortcuts.setText(functionKeyInfo.ShortcutKeysAsString);
        }
    }

    void Save() {
        String functionName = mFunctionName.getText().toString();
        String assignedShortcuts = mAssignedShortcuts.getText().toString().trim();

        // An entry left without shortcuts is deleted if it exists, or never created if it is new.
        if (assignedShortcuts.length() == 0) {
            if (mFunctionNameAsId != null && !mFunctionNameAsId.isEmpty()) {
                mFunctionKeyDeviceSettings.deleteFunction(mFunctionNameAsId);
            }
        } else {
            if (mFunctionNameAsId != null && !mFunctionNameAsId.isEmpty()) {
                // Overwrites the stored name and shortcuts of the entry identified by
                // mFunctionNameAsId.
                mFunctionKeyDeviceSettings.updateFunctionKey(mFunctionNameAsId, functionName, assignedShortcuts, true);
            } else {
                mFunctionNameAsId = mFunctionKeyDeviceSettings.createFunctionKey(functionName, assignedShortcuts);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Save();

        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onActionSelected(ActionItem actionItem) {
        return false;
    }
}
