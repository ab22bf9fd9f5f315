/*
 * Shows a grid of the shortcut keys assigned to the controls handed over by the launching screen,
 * with one cell per shortcut key. onCreate relies on the base class having already loaded the
 * configured function keys and read the control map from the intent. It then builds the item list,
 * binds it to the compact adapter, and wires a back button and a button that opens the detailed
 * screen with the same control map.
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

public class AvailableShortcutsActivity extends AvailableShortcutsActivityBase {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super must run first because it fills _controlsFunctionKeys and _functionKeys, which the
        // next step reads.
        super.onCreate(savedInstanceState);

        // get shortcut data
        _shortcutDataItems = CreateShortcutDataItems(_controlsFunctionKeys, _functionKeys);

        setContentView(R.layout.available_shortcuts_main);
        GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(new AvailableShortcutsAdapter(this, _shortcutDataItems));
        // Stored so the click listener below can pass the activity, since inside the anonymous
        // listener this refers to the listener.
        _context = this;

        // Back button
        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // show detailed button
        ImageButton btnShowDetails = (ImageButton) findViewById(R.id.btnShowDetails);
        btnShowDetails.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showNewMode(_context, AvailableShortcutsActivityDetailed.class);
            }
        });
    }

    /**
     * Builds one item per control and shortcut key pair. For each control whose map key matches a
     * configured function name, ignoring case, every entry in that function's ShortcutKeys becomes
     * its own item. Controls with no matching function yield no item, and functionName stays unset
     * because the compact adapter hides it. Example: a control keyed "save" matching function
     * "SAVE" with keys KEYCODE_F1 and KEYCODE_CTRL_S gives two items, labelled "F1" and "CTRL S".
     */
    @Override
    protected List<AvailableShortcutsAdapter.ShortcutDataItems> CreateShortcutDataItems(HashMap<String, FunctionKeyControlData> controlsFunctionKeys, ArrayList<FunctionKeyInfo> functionKeys) {

        ArrayList<AvailableShortcutsAdapter.ShortcutDataItems> shortcutsAvailable = new ArrayList<>();

        // get Functions
        for (Map.Entry<String, FunctionKeyControlData> entry : controlsFunctionKeys.entrySet()) {
            // get Function shortcut assigned (if it exists)
            for (FunctionKeyInfo k : functionKeys) {
                if (k.FunctionName.equalsIgnoreCase(entry.getKey())) {
                    for (String altId: k.ShortcutKeys) {
                        AvailableShortcutsAdapter.ShortcutDataItems item = new AvailableShortcutsAdapter.ShortcutDataItems();
                        item.controlName = entry.getValue().getControlName();
                        item.controlText = entry.getValue().getControlText();
                        item.controlType = entry.getValue().getControlType();
                        item.shortcut = friendlyShortcutName(altId);
                        shortcutsAvailable.add(item);
                    }
                }
            }
        }

        return shortcutsAvailable;
    }
}
