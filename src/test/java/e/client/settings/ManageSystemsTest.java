/*
 * Drives the screens that manage systems and the login screens a system opens. The first test goes
 * from the system list to the overview and the creation chooser, then creates an Extend and an
 * Astro system, edits both, deletes the default one and resets, reading the saved system files
 * after each Back. The second test creates one system per login mode through
 * ApplicationSystemSettings and checks which login screen a tap opens and when the switch between
 * OpenID and user and password is shown. Robolectric only records started activities, so each one
 * is built from its recorded intent and results are passed by hand.
 */
package e.client.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import e.client.AppRun;
import e.client.ChooseSystemToCreateActivity;
import e.client.ChooseSystemsActivity;
import e.client.EditAstroSystemActivity;
import e.client.EditSystemActivity;
import e.client.EditSystemOverviewActivity;
import e.client.LoginOpenIdActivity;
import e.client.LoginUserPasswordActivity;
import e.client.R;
import e.client.common.LoginMode;
import e.client.config.ApplicationSystemSettings;
import e.client.config.BaseSettings;
import e.client.config.OpenIdInfo;
import e.client.config.SystemType;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ManageSystemsTest {

    /**
     * Returns the whole text of a file in the system_settings folder under the custom settings
     * location, or null when the file does not exist, so a missing file makes the caller's
     * contains check throw a NullPointerException.
     */
    private static String systemFile(Context ctx, String name) throws Exception {
        File file = new File(BaseSettings.GetCustomSettingsLocation(ctx) + "/system_settings/" + name);
        return file.exists() ? new String(Files.readAllBytes(file.toPath())) : null;
    }

    /** Back saves the editor and goes back to the overview on top of the stack. */
    private static void back(android.app.Activity editor, ActivityController<EditSystemOverviewActivity> overview) {
        // Back is expected to save and start the overview with FLAG_ACTIVITY_CLEAR_TOP;
        // Robolectric only records that start, so the already built overview is paused and
        // resumed, which the later list checks rely on.
        editor.onBackPressed();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(EditSystemOverviewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        overview.pause().resume();
    }

    @Test
    public void newEditDeleteAndResetShowOnTheSystemList() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Ui.grantSettingsAccess();
        ActivityController<ChooseSystemsActivity> start = Robolectric.buildActivity(ChooseSystemsActivity.class).setup();
        ListView systems = start.get().findViewById(R.id.systems);
        // A fresh run has only the default Localhost system.
        assertEquals(Arrays.asList("Localhost@10.0.2.2"), Ui.systems(systems));

        Ui.menu(start.get(), "Manage systems");
        ActivityController<EditSystemOverviewActivity> overview = AppRun.follow(start.get(), EditSystemOverviewActivity.class);
        ListView managed = overview.get().findViewById(R.id.systems);
        Ui.menu(overview.get(), "New system");
        // This chooser instance is tapped again below for the Astro system instead of being
        // rebuilt.
        ChooseSystemToCreateActivity choose = AppRun.follow(overview.get(), ChooseSystemToCreateActivity.class).get();

        Ui.tapRow(choose.findViewById(R.id.systems), 1); // Extend
        EditSystemActivity extend = AppRun.follow(choose, EditSystemActivity.class).get();
        Ui.type(extend, R.id.etName, "Plant");
        Ui.type(extend, R.id.etHost, "plant.example");
        Ui.type(extend, R.id.etPort, "4510");
        back(extend, overview);
        // PortNumber is expected on the line right after ServerName, with CRLF between them.
        assertTrue(systemFile(ctx, "Plant.awc").contains("ServerName=plant.example\r\nPortNumber=4510"));

        Ui.tapRow(choose.findViewById(R.id.systems), 0); // Astro
        EditAstroSystemActivity astro = AppRun.follow(choose, EditAstroSystemActivity.class).get();
        Ui.type(astro, R.id.etName, "Yard");
        Ui.type(astro, R.id.etHost, "yard.example");
        Ui.type(astro, R.id.etProfileKey, "K1");
        Ui.type(astro, R.id.etAstroHost, "astro.example");
        // The main port is left blank; the Astro port typed beside it is still saved.
        Ui.type(astro, R.id.etBlsaPort, "58100");
        back(astro, overview);
        // AstroHost and ProfileKey are checked as adjacent lines; BlsaPort is checked on its own,
        // since the test does not fix its place in the file.
        assertTrue(systemFile(ctx, "Yard.astro").contains("AstroHost=astro.example\r\nProfileKey=K1"));
        assertTrue(systemFile(ctx, "Yard.astro").contains("BlsaPort=58100"));
        // Ui.systems sorts the rows, so this order holds whatever order the list itself uses.
        assertEquals(Arrays.asList("Localhost@10.0.2.2", "Plant@plant.example", "Yard@yard.example"), Ui.systems(managed));

        Ui.contextMenu(managed, Ui.row(managed, "Plant"), "Edit");
        // Edit on an Extend system starts the editor for a result, so the editor is built from the
        // recorded request intent.
        extend = Robolectric.buildActivity(EditSystemActivity.class, Ui.nextForResult(overview.get()).intent).setup().get();
        assertEquals("4510", extend.mPort.getText().toString());
        Ui.type(extend, R.id.etHost, "plant2.example");
        ((Spinner) extend.findViewById(R.id.spinnerLoginMode)).setSelection(1);
        back(extend, overview);
        assertTrue(systemFile(ctx, "Plant.awc").contains("ServerName=plant2.example"));
        assertTrue(systemFile(ctx, "Plant.awc").contains("LoginMode=OpenId"));

        Ui.contextMenu(managed, Ui.row(managed, "Yard"), "Edit");
        // Unlike the Extend editor, the Astro editor is picked up with AppRun.follow from the
        // overview.
        astro = AppRun.follow(overview.get(), EditAstroSystemActivity.class).get();
        assertEquals("K1", astro.mProfileKey.getText().toString());
        Ui.type(astro, R.id.etProfileKey, "K2");
        back(astro, overview);
        assertTrue(systemFile(ctx, "Yard.astro").contains("ProfileKey=K2"));

        Ui.contextMenu(managed, Ui.row(managed, "Localhost"), "Delete");
        // The deletion made in the overview shows in the system list only after that list is
        // resumed.
        start.pause().resume();
        assertEquals(Arrays.asList("Plant@plant2.example", "Yard@yard.example"), Ui.systems(systems));

        // Reset brings back the default Localhost system in the overview at once, and in the
        // system list after the list's resume.
        Ui.menu(overview.get(), "Reset to defaults");
        assertEquals(Arrays.asList("Localhost@10.0.2.2"), Ui.systems(managed));
        start.pause().resume();
        assertEquals(Arrays.asList("Localhost@10.0.2.2"), Ui.systems(systems));
    }

    @Test
    public void tappingASystemOpensTheLoginItsModeAsksFor() {
        ApplicationSystemSettings settings = new ApplicationSystemSettings(RuntimeEnvironment.getApplication(), false);
        // Creates one system per LoginMode constant, named after the constant so that Ui.row can
        // find it; host, port and OpenID values play no part here.
        for (LoginMode mode : LoginMode.values())
            settings.createSystem(mode.name(), SystemType.Extend, "h", 1, false, 0, mode, new OpenIdInfo());
        ChooseSystemsActivity start = Robolectric.buildActivity(ChooseSystemsActivity.class).setup().get();
        ListView systems = start.findViewById(R.id.systems);

        Ui.tapRow(systems, Ui.row(systems, "UserPassword"));
        LoginUserPasswordActivity user = AppRun.follow(start, LoginUserPasswordActivity.class).get();
        // A user-and-password-only system hides the control for changing the login.
        assertEquals(View.GONE, user.findViewById(R.id.changeLoginContainer).getVisibility());

        Ui.tapRow(systems, Ui.row(systems, "OpenId"));
        // OpenId alone opens the OpenID screen; its switch is not checked here.
        AppRun.follow(start, LoginOpenIdActivity.class);

        // Both: the OpenID screen opens, with a switch to user and password and back.
        Ui.tapRow(systems, Ui.row(systems, "Both"));
        LoginOpenIdActivity openId = AppRun.follow(start, LoginOpenIdActivity.class).get();
        assertEquals(View.VISIBLE, openId.findViewById(R.id.changeLoginContainer).getVisibility());
        Ui.click(openId, R.id.imageButtonChangeLogin);
        // The switch to user and password is a result request, so that screen is built from its
        // recorded intent.
        IntentForResult request = Ui.nextForResult(openId);
        user = Robolectric.buildActivity(LoginUserPasswordActivity.class, request.intent).setup().get();
        assertEquals(View.VISIBLE, user.findViewById(R.id.changeLoginContainer).getVisibility());
        Ui.click(user, R.id.imageButtonChange);
        assertTrue(user.isFinishing());
        // Given the result with no intent, the OpenID screen is expected to stay open for logging
        // in there.
        shadowOf(openId).receiveResult(request.intent, shadowOf(user).getResultCode(), null);
        assertTrue(!openId.isFinishing());
    }
}
