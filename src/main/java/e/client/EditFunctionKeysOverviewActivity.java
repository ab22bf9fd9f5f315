/*
 * Lists the stored function keys and edits the global shortcut settings: an enable flag and a
 * maximum repeat interval. EditFunctionKeyActivity handles new and edited keys. When it returns
 * RESULT_OK, the settings object is recreated and the list is rebuilt, while deletes and resets
 * refresh the screen directly. The enable flag and the interval are written only by Save, which
 * onBackPressed calls before finishing with RESULT_OK.
 */
package e.client;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import e.client.actionbar.ActionItem;
import e.client.actionbar.ActionbarActivity;
import e.client.config.FunctionKeyAdapter;
import e.client.config.FunctionKeyDeviceSettings;
import e.client.config.FunctionKeyInfo;
import e.client.config.FunctionKeySettings;

import java.util.ArrayList;

public class EditFunctionKeysOverviewActivity extends ActionbarActivity {

    private static final int NEW_FUNCTION_KEY = 1;
    private static final int RESET_SETTINGS = 2;

    /**
     * Replaced by a new instance after each editor result and after a reset; the list is always
     * rebuilt from the current instance.
     */
    FunctionKeyDeviceSettings mFunctionKeyDeviceSettings;
    ListView mFunctionKeyList;
    CheckBox mEnableShortcuts;
    EditText mMaxRepeatInterval;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_functionkeysoverview);

        mFunctionKeyDeviceSettings = new FunctionKeyDeviceSettings(this, true);
        mEnableShortcuts = (CheckBox) findViewById(R.id.cbEnableShortcuts);
        mMaxRepeatInterval = (EditText) findViewById(R.id.txtMaxRepeatInterval);

        mFunctionKeyList = (ListView) findViewById(R.id.function_keys);

        // Tints the list's pressed-row highlight with the pressed color resource.
        mFunctionKeyList.getSelector().setColorFilter(getResources().getColor(R.color.pressed), PorterDuff.Mode.SRC_IN);

        // Long-pressing a row opens the Edit/Delete menu built in onCreateContextMenu.
        registerForContextMenu(mFunctionKeyList);

        ActionItem actionItem = new ActionItem();
        actionItem.Id = NEW_FUNCTION_KEY;
        actionItem.Text = "New function key";
        _actionbar.addAction(actionItem);

        actionItem = new ActionItem();
        actionItem.Id = RESET_SETTINGS;
        actionItem.Text = getString(R.string.reset_defaults);
        _actionbar.addAction(actionItem);

        UpdateFunctionKeySettings();
        UpdateFunctionKeyList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item ids 1 and 2 are the values onContextItemSelected compares against.
        menu.add(0, 1, 0, "Edit");
        menu.add(0, 2, 0, "Delete");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so both new and edit requests refresh the list, and a
        // fresh FunctionKeyDeviceSettings is created before the list is rebuilt from it.
        switch (resultCode) {
            case RESULT_OK:
                mFunctionKeyDeviceSettings = new FunctionKeyDeviceSettings(this, true);
                UpdateFunctionKeyList();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // A negative position does not name a list row, so the menu item is not handled.
        if (info.position < 0) {
            return false;
        }

        // The row item is cast to FunctionKeyInfo, the element type UpdateFunctionKeyList built
        // the adapter from.
        FunctionKeyInfo functionKey = (FunctionKeyInfo) mFunctionKeyList.getAdapter().getItem(info.position);

        if (item.getItemId() == 1) {
            fireEditFunctionKey(functionKey.FunctionName);
        } else if (item.getItemId() == 2) {
            mFunctionKeyDeviceSettings.deleteFunction(functionKey);
            // Delete acts immediately and redraws the list, without opening the editor.
            UpdateFunctionKeyList();
        }
        return true;
    }

    private void UpdateFunctionKeySettings() {
        FunctionKeySettings functionKeySettings = mFunctionKeyDeviceSettings.fetchFunctionKeySettings();

        mEnableShortcuts.setChecked(functionKeySettings.EnableShortcuts);
        mMaxRepeatInterval.setText(String.valueOf(functionKeySettings.MaxRepeatInterval));
    }

    private void UpdateFunctionKeyList() {
        ArrayList<FunctionKeyInfo> allFunctionKeys = mFunctionKeyDeviceSettings.fetchAllFunctionKeys();
        // A new adapter is built on every refresh instead of updating the old one; the third
        // argument is a hint string handed to the adapter.
        FunctionKeyAdapter functionKeyAdapter = new FunctionKeyAdapter(this, allFunctionKeys, "(long press to edit)");

        mFunctionKeyList.setAdapter(functionKeyAdapter);
    }

    private void fireNewFunctionKey() {
        Intent newFunctionKeyIntent = new Intent(this, EditFunctionKeyActivity.class);
        newFunctionKeyIntent.putExtra(EditFunctionKeyActivity.FUNCTION_KEY_NAME, -1);
        startActivityForResult(newFunctionKeyIntent, NEW_FUNCTION_KEY);
    }

    private void fireEditFunctionKey(String functionName) {
        Intent newFunctionKeyIntent = new Intent(this, EditFunctionKeyActivity.class);
        newFunctionKeyIntent.putExtra(EditFunctionKeyActivity.FUNCTION_KEY_NAME, functionName);
        // New and edit share the NEW_FUNCTION_KEY request code; the key name decides which entry
        // the editor loads.
        startActivityForResult(newFunctionKeyIntent, NEW_FUNCTION_KEY);
    }

    private void resetSettings() {
        mFunctionKeyDeviceSettings.reset();
        // Recreated after the reset, and then both the settings fields and the list are redrawn
        // from the new instance.
        mFunctionKeyDeviceSettings = new FunctionKeyDeviceSettings(this, true);
        UpdateFunctionKeySettings();
        UpdateFunctionKeyList();
    }

    @Override
    public boolean onActionSelected(ActionItem actionItem) {
        if (actionItem.Id == NEW_FUNCTION_KEY) {
            fireNewFunctionKey();
            return true;
        } else if (actionItem.Id == RESET_SETTINGS) {
            resetSettings();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        Save();

        setResult(RESULT_OK);
        finish();
    }

    void Save() {
        boolean enableShortcuts = mEnableShortcuts.isChecked();
        // Used when the interval field is blank or not a valid number.
        int maxRepeatInterval = FunctionKeySettings.MaxRepeatIntervalDefaultValue;

        // A blank field skips parsing and keeps the default. Text such as "250" becomes 250, while
        // "abc" or a number beyond int range throws and also falls back to the default.
        if (!mMaxRepeatInterval.getText().toString().trim().isEmpty()) {
            try {
                maxRepeatInterval = Integer.parseInt(mMaxRepeatInterval.getText().toString().trim());
            } catch (NumberFormatException e) {
                maxRepeatInterval = FunctionKeySettings.MaxRepeatIntervalDefaultValue;
            }
        }

        // Written on every back press, even when nothing on the screen changed.
        mFunctionKeyDeviceSettings.updateFunctionKeySettings(enableShortcuts, maxRepeatInterval, true);
    }
}
