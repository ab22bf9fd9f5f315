/*
 * Checks the user and password login for the default Localhost system. An empty username, and then
 * an empty password, are each refused with a toast and start nothing. A filled form starts
 * EClientActivity with the system and the login data as serializable extras.
 */
package e.client.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import e.client.AppRun;
import e.client.ChooseSystemsActivity;
import e.client.EClientActivity;
import e.client.LoginUserPasswordActivity;
import e.client.R;
import e.client.common.LoginMode;
import e.client.config.SystemInfo;
import e.client.login.LoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginUserPasswordTest {

    @Test
    public void emptyFieldsAreToldAndAFilledFormStartsTheSession() {
        ChooseSystemsActivity start = Robolectric.buildActivity(ChooseSystemsActivity.class).setup().get();
        Ui.tapRow(start.findViewById(R.id.systems), 0); // the default Localhost system
        LoginUserPasswordActivity login = AppRun.follow(start, LoginUserPasswordActivity.class).get();

        // With both fields empty, the username is reported first.
        Ui.click(login, R.id.imageButtonLogon);
        assertEquals("Enter username!", ShadowToast.getTextOfLatestToast());
        // The spaces around the name are typed on purpose; the login data is expected to begin
        // with the name without them.
        Ui.type(login, R.id.editTextTextLogin, " anna ");
        Ui.click(login, R.id.imageButtonLogon);
        assertEquals("Enter password!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        Ui.type(login, R.id.editTextTextPassword, "secret");
        Ui.click(login, R.id.imageButtonLogon);
        Intent session = shadowOf(login).getNextStartedActivity();
        assertEquals(EClientActivity.class.getName(), session.getComponent().getClassName());
        assertEquals("Localhost", ((SystemInfo) session.getSerializableExtra("SystemInfo")).Name);
        LoginInfo info = (LoginInfo) session.getSerializableExtra("LoginInfo");
        assertEquals(LoginMode.UserPassword, info.getLoginMode());
        // Only the start is checked: the name followed by a semicolon, with the rest of the data
        // left open by the test.
        assertTrue(info.getLoginData().startsWith("anna;"));
        assertEquals("secret", info.getPassword());
    }
}
