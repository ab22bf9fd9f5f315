/*
 * A Robolectric test that walks from the system list, through its menu, into AboutActivity. It
 * checks the version and log rows, opens the log through a confirm dialog and the VIEW intent that
 * follows, and then resets the installation. The row helper looks up an AboutInfo by its title.
 * The press helper clicks a button on the latest alert dialog and runs the main looper. The @After
 * method clears FileProvider's static root cache, so the next test does not resolve paths against
 * folders that have been deleted.
 */
package e.client.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import e.client.AboutActivity;
import e.client.AppRun;
import e.client.ChooseSystemsActivity;
import e.client.R;
import e.client.about.AboutInfo;
import e.client.config.BaseSettings;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * A linear search over the list items, comparing Text1 with the title. It throws an
     * AssertionError when no row matches.
     */
    private static AboutInfo row(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++)
            if (((AboutInfo) list.getItemAtPosition(i)).Text1.equals(title)) return (AboutInfo) list.getItemAtPosition(i);
        throw new AssertionError("no row " + title);
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs the work that the click posted to the main looper, such as starting an activity or
        // showing a toast, before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** FileProvider caches its roots per authority in a static map, which outlives this test's folders. */
    @After
    public void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void informationLogFileViewerAndResetInstallation() {
        Context ctx = RuntimeEnvironment.getApplication();
        ChooseSystemsActivity start = Robolectric.buildActivity(ChooseSystemsActivity.class).setup().get();
        Ui.menu(start, "About");
        AboutActivity about = AppRun.follow(start, AboutActivity.class).get();
        ListView list = about.findViewById(R.id.ListView1);
        assertEquals("23.1.10.0", row(list, about.getString(R.string.extend_version_title)).Text2);
        String log = row(list, about.getString(R.string.log_file_title)).Text2;
        // The log row shows log.txt directly under the app's external files directory.
        assertEquals(new File(ctx.getExternalFilesDir(""), "log.txt").getPath(), log);

        // Open log: the viewer gets the file through the app's own FileProvider.
        Ui.tapRow(list, 2);
        // Confirms the dialog that the log row opens.
        press(AlertDialog.BUTTON_POSITIVE);
        Intent view = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("content", view.getData().getScheme());
        // A content URI under the authority of the package name plus ".provider". The read grant
        // flag lets the viewing app open it.
        assertEquals(ctx.getPackageName() + ".provider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Reset installation (offered while auto update is on, as it is by default).
        File logging = new File(BaseSettings.GetCustomSettingsLocation(ctx), "device_logging.settings");
        // Both files must exist before the reset, so the checks after it show that they were
        // deleted.
        File system = new File(BaseSettings.GetCustomSettingsLocation(ctx), "system_settings/Localhost.awc");
        assertTrue(logging.exists() && system.exists());
        Ui.menu(about, about.getString(R.string.reset_installation));
        press(AlertDialog.BUTTON_POSITIVE);
        // After the confirmed reset, the activity shows the next login update notice and finishes.
        assertEquals(about.getString(R.string.update_at_next_login), ShadowToast.getTextOfLatestToast());
        assertTrue(about.isFinishing());
        assertFalse(logging.exists());
        assertFalse(system.exists());
    }
}
