/*
 * Drives the import of a system's OpenID settings over HTTP from a local server that is started
 * before each test and closed after it. The first test types a name and host into the system
 * editor and opens the importer from the menu as a result request. It then runs the import, feeds
 * the importer's result back into the editor and checks that Back stores the imported values. The
 * second test starts the importer directly and checks the messages for an address without settings
 * and for a blank address.
 */
package e.client.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import appserver.AppServer;
import e.client.AppRun;
import e.client.EditSystemActivity;
import e.client.ImportSettingsActivity;
import e.client.R;
import e.client.config.ApplicationSystemSettings;
import e.client.config.OpenIdInfo;
import e.client.config.SystemInfo;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** A system's OpenID settings imported from the stand-in import host (stubs/appserver/http). */
@RunWith(RobolectricTestRunner.class)
public class ImportSettingsTest {
    /**
     * Opened in setUp and closed in tearDown, so each test gets its own server.
     */
    private AppServer server;
    private String host;

    @Before
    public void setUp() throws Exception {
        server = new AppServer(0, new File("stubs/appserver/screens"));
        // The value serveHttp returns is appended as the port, giving the base URL typed into the
        // editor; the importer's default address is built from it.
        host = "http://127.0.0.1:" + server.serveHttp(0, new File("stubs/appserver/http"));
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void importFillsTheOpenIdFieldsThatBackSaves() {
        EditSystemActivity editor = Robolectric.buildActivity(EditSystemActivity.class).setup().get();
        Ui.type(editor, R.id.etName, "Plant");
        Ui.type(editor, R.id.etHost, host);
        Ui.menu(editor, "Import settings");
        IntentForResult request = Ui.nextForResult(editor);
        ImportSettingsActivity importer = Robolectric.buildActivity(ImportSettingsActivity.class, request.intent).setup().get();
        // The proposed URL is the typed host, then /x2/import/, then the system name and .xml: for
        // the name Plant it is host + /x2/import/Plant.xml.
        assertEquals(host + "/x2/import/Plant.xml", ((EditText) importer.findViewById(R.id.etImportUrl)).getText().toString());

        Ui.click(importer, R.id.importButton);
        // The import runs asynchronously; once the importer is finishing, its result code and
        // result intent are set.
        AppRun.waitFor("the import", importer::isFinishing);
        // Robolectric does not route results between activities, so the importer's result is
        // delivered to the editor by hand with the original request intent.
        shadowOf(editor).receiveResult(request.intent, shadowOf(importer).getResultCode(), shadowOf(importer).getResultIntent());
        assertEquals("https://127.0.0.1:4510", editor.mOpenIdDiscoveryUri.getText().toString());
        // Back saves the editor; the values are then read back from stored settings, not from the
        // editor's fields.
        editor.onBackPressed();

        OpenIdInfo saved = null;
        for (SystemInfo system : new ApplicationSystemSettings(editor, false).fetchAllSystems()) {
            if (system.Name.equals("Plant")) {
                saved = system.OpenIdInfo;
            }
        }
        // The five stored OpenID fields are joined with spaces and compared in one assertion; the
        // scope itself holds spaces, so it supplies the last three words.
        assertEquals("https://127.0.0.1:4510 x2-client com.example.x2:/oauth2redirect com.example.x2:/signedout openid email offline_access",
                String.join(" ", saved.DiscoveryUri, saved.ClientId, saved.RedirectUri, saved.EndSessionRedirectUri, saved.AuthorizationScope));
    }

    @Test
    public void noSettingsAtTheAddressAndAnEmptyAddressAreTold() {
        // The importer gets the name, host and a third value as its input extra, with no editor
        // behind it; the server is expected to have no settings for Astro.
        Intent intent = new Intent(AppRun.app(), ImportSettingsActivity.class)
                .putExtra(ImportSettingsActivity.ImportInputData, new String[] {"Astro", host, "K9"});
        ImportSettingsActivity importer = Robolectric.buildActivity(ImportSettingsActivity.class, intent).setup().get();

        Ui.click(importer, R.id.importButton);
        // The lookup is asynchronous, so the test waits for the toast instead of asserting it at
        // once.
        AppRun.waitFor("the answer", () -> "No settings were found at this address.".equals(ShadowToast.getTextOfLatestToast()));
        // A single space is expected to be refused like an empty field, and the importer must stay
        // open afterwards.
        Ui.type(importer, R.id.etImportUrl, " ");
        Ui.click(importer, R.id.importButton);
        assertEquals("Enter the import URL.", ShadowToast.getTextOfLatestToast());
        assertFalse(importer.isFinishing());
    }
}
