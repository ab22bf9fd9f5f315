/*
 * Shows a detailed grid with one row per control handed over by the launching screen. Each row
 * carries the function name, the control type and all of its shortcut keys joined into one label.
 * onCreate depends on the base class having loaded the function keys and the control map, then
 * binds the items to the detailed adapter and wires the back button.
 */
package e.client;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import e.client.config.FunctionKeyInfo;
import e.client.screen.FunctionKeyControlData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AvailableShortcutsActivityDetailed extends AvailableShortcutsActivityBase {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super fills the control map and function keys that CreateShortcutDataItems reads next.
        super.onCreate(savedInstanceState);

        // get shortcut data
        _shortcutDataItems = CreateShortcutDataItems(_controlsFunctionKeys, _functionKeys);

        setContentView(R.layout.available_shortcuts_main_detailed);
        GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(new AvailableShortcutsAdapterDetailed(this, _shortcutDataItems));
        _context = this;

        // Back button
        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Unlike the compact screen, each control yields exactly one item whether or not a shortcut is
     * configured. When no function name matches, ignoring case, shortcut stays null. Only the
     * first matching function is used because the loop breaks on it. Example: a control keyed
     * "print" whose function has keys KEYCODE_F2 and KEYCODE_P becomes one item with shortcut
     * "F2,P".
     */
    @Override
    protected List<AvailableShortcutsAdapter.ShortcutDataItems> CreateShortcutDataItems(HashMap<String, FunctionKeyControlData> controlsFunctionKeys, ArrayList<FunctionKeyInfo> functionKeys) {

        ArrayList<AvailableShortcutsAdapter.ShortcutDataItems> shortcutsAvailable = new ArrayList<>();

        // get Functions
        for (Map.Entry<String, FunctionKeyControlData> entry: controlsFunctionKeys.entrySet()) {
            AvailableShortcutsAdapter.ShortcutDataItems item = new AvailableShortcutsAdapter.ShortcutDataItems();

            item.controlName = entry.getValue().getControlName();
            item.controlText = entry.getValue().getControlText();
            item.controlType = entry.getValue().getControlType();
            item.functionName = entry.getKey();

            // get Function shortcut assigned (if it exists)
            for (FunctionKeyInfo k: functionKeys) {
                if (k.FunctionName.equalsIgnoreCase(entry.getKey())) {
                    item.shortcut = friendlyShortcutName(k.ShortcutKeys);
                    break; // FOR Loop
                }
            }

            shortcutsAvailable.add(item);
        }

        return shortcutsAvailable;
    }
}
