/*
 * Checks that application restrictions from a managed configuration create a system when the
 * system list starts. It also checks that changed values update that same system when the list
 * resumes. The bundle holds the restriction keys under test, and the test reads the written .astro
 * file and checks that the system's OpenId login mode opens the OpenID screen.
 */
package e.client.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.widget.ListView;

import e.client.AppRun;
import e.client.ChooseSystemsActivity;
import e.client.LoginOpenIdActivity;
import e.client.R;
import e.client.config.BaseSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ManagedConfigTest {

    @Test
    public void restrictionsCreateAndThenUpdateTheirSystem() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Bundle config = new Bundle();
        config.putString("ConnectionName", "Warehouse");
        config.putString("X2ServerHost", "wh.example");
        config.putInt("X2ServerPort", 4600);
        // Given in lower case, the mode is expected in the file as LoginMode=OpenId.
        config.putString("LoginMode", "openid");
        config.putString("AstroServerHost", "astro.example");
        config.putInt("AstroServerPort", 58100);
        config.putString("AstroProfileKey", "PK1");
        RestrictionsManager restrictions = (RestrictionsManager) ctx.getSystemService(Context.RESTRICTIONS_SERVICE);
        // Robolectric's shadow returns this bundle whenever the app asks the RestrictionsManager
        // for its application restrictions.
        shadowOf(restrictions).setApplicationRestrictions(config);

        ActivityController<ChooseSystemsActivity> start = Robolectric.buildActivity(ChooseSystemsActivity.class).setup();
        ListView systems = start.get().findViewById(R.id.systems);
        assertEquals(Arrays.asList("Localhost@10.0.2.2", "Warehouse@wh.example"), Ui.systems(systems));
        // With Astro values given, the system file is expected under the .astro ending.
        File file = new File(BaseSettings.GetCustomSettingsLocation(ctx), "system_settings/Warehouse.astro");
        String content = new String(Files.readAllBytes(file.toPath()));
        // The file content is the assertion message, so a failure prints the whole file.
        assertTrue(content, content.contains("ServerName=wh.example\r\nPortNumber=4600"));
        assertTrue(content, content.contains("LoginMode=OpenId\r\nAstroHost=astro.example\r\nProfileKey=PK1\r\nBlsaPort=58100"));

        // A changed configuration updates the same system.
        config.putString("X2ServerHost", "wh2.example");
        shadowOf(restrictions).setApplicationRestrictions(config);
        // Resuming is where the changed restrictions are expected to be applied; the list still
        // has two rows, so the system is updated and not added.
        start.pause().resume();
        assertEquals(Arrays.asList("Localhost@10.0.2.2", "Warehouse@wh2.example"), Ui.systems(systems));

        Ui.tapRow(systems, Ui.row(systems, "Warehouse"));
        AppRun.follow(start.get(), LoginOpenIdActivity.class);
    }
}
