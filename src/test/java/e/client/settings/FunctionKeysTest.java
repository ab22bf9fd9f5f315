/*
 * A Robolectric test that goes through the function key overview. It checks the defaults, adds
 * keys to a function in the editor, deletes a function, stores the shortcut switch and the repeat
 * interval, and then resets to defaults. The keys helper turns the list into "name=keys" strings.
 * The edit helper opens the editor from a row's context menu. The back helper saves the editor and
 * passes its result to the overview. Stored values are read back through new
 * FunctionKeyDeviceSettings instances rather than through the overview's views.
 */
package e.client.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.view.KeyEvent.*;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import e.client.AppRun;
import e.client.ChooseSystemsActivity;
import e.client.EditFunctionKeyActivity;
import e.client.EditFunctionKeysOverviewActivity;
import e.client.R;
import e.client.config.FunctionKeyDeviceSettings;
import e.client.config.FunctionKeyInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class FunctionKeysTest {

    /** The rows as shown: name and its shortcut keys joined by ";". */
    private static List<String> keys(ListView list) {
        // Reads the rows from the adapter, in adapter order, so a list that has not been laid out
        // is read in full.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            FunctionKeyInfo key = (FunctionKeyInfo) list.getAdapter().getItem(i);
            rows.add(key.FunctionName + "=" + key.ShortcutKeysAsString);
        }
        return rows;
    }

    /** Edits the function in the given row through its context menu; Back saves and reports to the overview. */
    private static EditFunctionKeyActivity edit(EditFunctionKeysOverviewActivity overview, int row) {
        // Chooses Edit from the row's context menu. The editor is then built from the intent that
        // the overview started for a result.
        Ui.contextMenu(overview.findViewById(R.id.function_keys), row, "Edit");
        IntentForResult request = Ui.nextForResult(overview);
        return Robolectric.buildActivity(EditFunctionKeyActivity.class, request.intent).setup().get();
    }

    private static void back(EditFunctionKeyActivity editor, EditFunctionKeysOverviewActivity overview) {
        editor.onBackPressed();
        // The test passes the editor's result to the overview itself, as the reply to the intent
        // the editor was started with.
        shadowOf(overview).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), null);
    }

    @Test
    public void overviewEditAndResetOfTheFunctionKeys() {
        Context ctx = RuntimeEnvironment.getApplication();
        Ui.grantSettingsAccess();
        ChooseSystemsActivity start = Robolectric.buildActivity(ChooseSystemsActivity.class).setup().get();
        Ui.menu(start, "Function keys");
        EditFunctionKeysOverviewActivity overview = AppRun.follow(start, EditFunctionKeysOverviewActivity.class).get();
        CheckBox shortcuts = overview.findViewById(R.id.cbEnableShortcuts);
        EditText interval = overview.findViewById(R.id.txtMaxRepeatInterval);
        ListView list = overview.findViewById(R.id.function_keys);
        // Shortcuts are off by default, and the repeat interval is 500.
        assertFalse(shortcuts.isChecked());
        assertEquals("500", interval.getText().toString());
        // Key names as the app stores them (keyCodeToString; under Robolectric these are numbers).
        String defaults = "[OpenShortcutDialog=" + keyCodeToString(KEYCODE_F2) + ", back=" + keyCodeToString(KEYCODE_BACK) + ";" + keyCodeToString(KEYCODE_ESCAPE) + "]";
        assertEquals(defaults, keys(list).toString());

        // Assign F3 next to F2, then 6, whose name starts the name of F2 (13 and 132 here).
        EditFunctionKeyActivity editor = edit(overview, 0);
        assertEquals(keyCodeToString(KEYCODE_F2), ((TextView) editor.findViewById(R.id.txtAssignedShortcuts)).getText().toString());
        EditText keyField = editor.findViewById(R.id.txtShortcutKeyCode);
        // Each key is pressed down and up in the key field, then assigned with the button.
        for (int key : new int[] {KEYCODE_F3, KEYCODE_6}) {
            keyField.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, key));
            keyField.dispatchKeyEvent(new KeyEvent(ACTION_UP, key));
            Ui.click(editor, R.id.btnAssignKeyCode);
        }
        back(editor, overview);
        // The new keys follow F2 in the order they were assigned, joined by ';'.
        assertEquals("OpenShortcutDialog=" + keyCodeToString(KEYCODE_F2) + ";" + keyCodeToString(KEYCODE_F3) + ";" + keyCodeToString(KEYCODE_6), keys(list).get(0));

        // Deleting every shortcut of "back" removes the function.
        editor = edit(overview, 1);
        Ui.click(editor, R.id.btnDelete);
        back(editor, overview);
        // Deleting in the editor removed "back", so only OpenShortcutDialog is left.
        assertEquals(1, keys(list).size());

        // The click turns the unchecked box on, and the interval becomes 250. Back then stores
        // both values and the remaining function.
        shortcuts.performClick();
        interval.setText("250");
        overview.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(overview).getResultCode());
        FunctionKeyDeviceSettings stored = new FunctionKeyDeviceSettings(ctx, true);
        assertTrue(stored.fetchFunctionKeySettings().EnableShortcuts);
        assertEquals(250, stored.fetchFunctionKeySettings().MaxRepeatInterval);
        assertEquals(1, stored.fetchAllFunctionKeys().size());
        // Defaults the user deleted, all of them, are not seeded again at a later start.
        stored.deleteFunction("OpenShortcutDialog");
        // A fresh instance reads the store again and finds no functions at all.
        assertEquals(0, new FunctionKeyDeviceSettings(ctx, true).fetchAllFunctionKeys().size());

        Ui.menu(overview, "Reset to defaults");
        // Reset restores the unchecked box, the 500 interval and both default functions.
        assertFalse(shortcuts.isChecked());
        assertEquals("500", interval.getText().toString());
        assertEquals(defaults, keys(list).toString());

        // A number too large for the interval is saved as the default instead of failing.
        interval.setText("99999999999");
        overview.onBackPressed();
        // 99999999999 is larger than the int maximum of 2147483647, so the stored interval falls
        // back to 500 instead of failing.
        assertEquals(500, new FunctionKeyDeviceSettings(ctx, true).fetchFunctionKeySettings().MaxRepeatInterval);
    }
}
