/*
 * Checks the password gate in front of the settings screens: a menu entry first starts the
 * password screen for a result. A wrong password keeps that screen open without a toast, and
 * Cancel returns RESULT_CANCELED without opening anything. The right password finishes the screen
 * with a toast and opens Preferences. After that, access holds for the run, so another menu entry
 * starts its screen directly.
 */
package e.client.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import e.client.AppRun;
import e.client.ChooseSystemsActivity;
import e.client.EditFunctionKeysOverviewActivity;
import e.client.PreferencesActivity;
import e.client.R;
import e.client.SettingsAccessLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsAccessTest {

    /**
     * Checks that the request goes to the password screen, builds that screen from the request's
     * intent, types the password and presses the login button; the caller checks the outcome.
     */
    private static SettingsAccessLoginActivity askPassword(ChooseSystemsActivity list, IntentForResult request, String password) {
        assertEquals(SettingsAccessLoginActivity.class.getName(), request.intent.getComponent().getClassName());
        SettingsAccessLoginActivity login = Robolectric.buildActivity(SettingsAccessLoginActivity.class, request.intent).setup().get();
        Ui.type(login, R.id.editTextTextPasswordSettingsAccessLogin, password);
        Ui.click(login, R.id.buttonSettingsAccessLogin);
        return login;
    }

    @Test
    public void wrongPasswordKeepsSettingsClosedRightOneOpensThemForTheRun() {
        ChooseSystemsActivity list = Robolectric.buildActivity(ChooseSystemsActivity.class).setup().get();

        Ui.menu(list, "Preferences");
        IntentForResult request = Ui.nextForResult(list);
        SettingsAccessLoginActivity login = askPassword(list, request, "wrong");
        // The code gives no feedback on a mismatch: the password screen simply stays open.
        assertFalse(login.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        Ui.click(login, R.id.buttonSettingsAccessLoginCancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        // Robolectric does not deliver results itself, so the cancel result is passed to the list
        // by hand.
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(list).getNextStartedActivity());

        Ui.menu(list, "Preferences");
        request = Ui.nextForResult(list);
        login = askPassword(list, request, "SETTINGS_ACCESS_PASSWORD"); // the default general.settings holds
        assertTrue(login.isFinishing());
        assertEquals(login.getString(R.string.settings_access_login_access_granted), ShadowToast.getTextOfLatestToast());
        // Given the granted result, the list goes on to start Preferences.
        shadowOf(list).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        AppRun.follow(list, PreferencesActivity.class);

        // Later requests in the same run go straight to the screen asked for.
        Ui.menu(list, "Function keys");
        // No password screen this time: the access granted above still holds, so the function keys
        // screen starts directly.
        AppRun.follow(list, EditFunctionKeysOverviewActivity.class);
    }
}
