/*
 * Helpers that let the settings tests act on screens as a user would: choosing option and context
 * menu entries by title, tapping list rows, typing and clicking by view id, reading the rows of a
 * system list, and granting settings access. The menu, context menu and row tap helpers first idle
 * the main looper, so that posted work has run before they look at the screen.
 */
package e.client.settings;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import e.client.X2App;
import e.client.config.SystemInfo;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** What a user does on the settings screens, in Robolectric terms. */
final class Ui {
    private Ui() {}

    /**
     * Sets on the application the access flag that the password screen otherwise grants, so tests
     * can open settings screens directly.
     */
    static void grantSettingsAccess() {
        ((X2App) RuntimeEnvironment.getApplication()).setHasSettingsAccess(true);
    }

    /** The request the activity started last for a result (taken from both of Robolectric's queues). */
    static IntentForResult nextForResult(Activity from) {
        // A start for a result is also recorded as a plain start; that entry is removed first so
        // that later getNextStartedActivity calls do not see it.
        shadowOf(from).getNextStartedActivity();
        return shadowOf(from).getNextStartedActivityForResult();
    }

    static void menu(Activity activity, String title) {
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals compares the characters of the title, whatever CharSequence type the
            // item returns.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                // A matching but disabled item fails the test instead of being selected.
                assertTrue(title, menu.getItem(i).isEnabled());
                activity.onOptionsItemSelected(menu.getItem(i));
                return;
            }
        }
        fail("no menu item " + title);
    }

    /** Long-presses a list row and picks an entry of the context menu that opens. */
    static void contextMenu(ListView list, int row, String title) {
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts only the rows that are laid out, so row here must be a visible
        // position.
        list.getChildAt(row).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.contentEquals(items.getAdapter().getItem(i).toString())) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        fail("no context item " + title);
    }

    static void tapRow(ListView list, int row) {
        shadowOf(Looper.getMainLooper()).idle();
        // The position is passed as the row id as well.
        list.performItemClick(list.getChildAt(row), row, row);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The position of the system named so in a system list. */
    static int row(ListView list, String name) {
        // Searches the adapter, so rows that are not laid out are found too; the first row with
        // the name wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((SystemInfo) list.getAdapter().getItem(i)).Name.equals(name)) return i;
        throw new AssertionError("no row " + name);
    }

    /** "Name@Host" of every row of a system list, sorted. */
    static List<String> systems(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SystemInfo system = (SystemInfo) list.getAdapter().getItem(i);
            rows.add(system.Name + "@" + system.Host);
        }
        // Sorted in natural order, so assertions do not depend on the list's own order.
        rows.sort(null);
        return rows;
    }
}
