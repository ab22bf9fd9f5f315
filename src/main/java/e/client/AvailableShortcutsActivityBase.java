/*
 * Shared base for the two shortcut list screens. On creation it loads every configured function
 * key from device settings and reads, from the launching intent, the map of screen controls keyed
 * by function name. Subclasses call super.onCreate before using these fields, then turn them into
 * display items through CreateShortcutDataItems. showNewMode hands the same control map to another
 * screen, and the friendlyShortcutName overloads turn key code names into readable labels.
 */
package e.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import e.client.actionbar.ActionItem;
import e.client.actionbar.ActionbarActivity;
import e.client.config.FunctionKeyDeviceSettings;
import e.client.config.FunctionKeyInfo;
import e.client.screen.FunctionKeyControlData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class AvailableShortcutsActivityBase extends ActionbarActivity {

    /**
     * Intent extra key under which the control map travels between screens; showNewMode writes it
     * and onCreate reads it back.
     */
    public static final String FUNCTION_KEYS_ID = "funcskeyid";

    protected Context _context;
    protected HashMap<String, FunctionKeyControlData> _controlsFunctionKeys;
    protected FunctionKeyDeviceSettings _functionKeyDeviceSettings;
    protected ArrayList<FunctionKeyInfo> _functionKeys;
    protected List<AvailableShortcutsAdapter.ShortcutDataItems> _shortcutDataItems;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _functionKeyDeviceSettings = new FunctionKeyDeviceSettings(this, true);
        _functionKeys = _functionKeyDeviceSettings.fetchAllFunctionKeys();
        // Unchecked cast: it assumes the sender put a HashMap of FunctionKeyControlData under this
        // key.
        _controlsFunctionKeys = (HashMap<String, FunctionKeyControlData>) getIntent().getSerializableExtra(FUNCTION_KEYS_ID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onActionSelected(ActionItem action) {
        return false;
    }

    protected void showNewMode(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // Forwarding the map lets the new screen's onCreate find its controls under the same key.
        intent.putExtra(FUNCTION_KEYS_ID, _controlsFunctionKeys);
        startActivityForResult(intent, 1);
    }

    abstract protected List<AvailableShortcutsAdapter.ShortcutDataItems> CreateShortcutDataItems(HashMap<String, FunctionKeyControlData> controlsFunctionKeys, ArrayList<FunctionKeyInfo> functionKeys);

    /**
     * Strips "KEYCODE_" and turns underscores into spaces only when the name starts with that
     * prefix; any other name comes back unchanged. Example: "KEYCODE_PAGE_DOWN" becomes "PAGE
     * DOWN", while "F5" stays "F5". replace removes every occurrence of "KEYCODE_", not only the
     * leading one.
     */
    protected String friendlyShortcutName(String keycodeShortcutName) {

        String friendlyName = keycodeShortcutName;

        if (keycodeShortcutName.startsWith("KEYCODE_")) {
            friendlyName = keycodeShortcutName;
            friendlyName = friendlyName.replace("KEYCODE_", "");
            friendlyName = friendlyName.replace('_', ' ');
        }

        return friendlyName;
    }

    /**
     * Joins the list into one comma-separated label with no space after the commas, sending each
     * KEYCODE_ name through the single-string overload. An empty list gives "". Example:
     * ["KEYCODE_F1", "X"] gives "F1,X".
     */
    protected String friendlyShortcutName(List<String> keycodeShortcutName) {
        String finalName = "";

        Iterator<String> iterator = keycodeShortcutName.iterator();
        while (iterator.hasNext()) {
            // A comma goes before each element once something has been written, so the first
            // element gets none.
            if (!finalName.isEmpty()) {
                finalName += ",";
            }
            String s = iterator.next();
            if (s.startsWith("KEYCODE_")) {
                finalName += friendlyShortcutName(s);
            } else {
                finalName += s;
            }
        }
        return finalName;
    }
}
