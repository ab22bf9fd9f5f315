/*
 * Checks that settings in the old X2 folder on external storage are moved into the app's own
 * settings when the system list starts. The test writes device and terminal settings as properties
 * XML, plus one system file in the old layout, and then starts ChooseSystemsActivity. It checks
 * that the old system is listed, that the old files are gone and that the values come back through
 * the regional and terminal settings.
 */
package e.client.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Environment;

import e.client.ChooseSystemsActivity;
import e.client.R;
import e.client.config.BaseSettings;
import e.client.config.DeviceSettingsRegional;
import e.client.config.TerminalSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LegacySettingsTest {

    /**
     * Writes one key and value in the java.util.Properties XML format, which the test uses for the
     * old device and terminal files.
     */
    private static void store(File file, String key, String value) throws Exception {
        Properties p = new Properties();
        p.setProperty(key, value);
        try (FileOutputStream out = new FileOutputStream(file)) {
            p.storeToXML(out, null);
        }
    }

    @Test
    public void theOldPublicFolderIsMovedInOnStart() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The old folder lives on external storage, which the test marks as mounted before
        // creating it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File x2 = new File(Environment.getExternalStorageDirectory(), "X2");
        new File(x2, "system_settings").mkdirs();
        store(new File(x2, "device.settings"), "preferences_decimal_separator_value", ";");
        store(new File(x2, "terminal.settings"), "preferences_terminal_information_name", "Old terminal");
        Files.write(new File(x2, "system_settings/Old.awc").toPath(), "[CONNECTION]\r\nSystemName=Old\r\nServerName=old.example".getBytes());

        ChooseSystemsActivity start = Robolectric.buildActivity(ChooseSystemsActivity.class).setup().get();

        // The default Localhost system is listed beside the moved one; Ui.systems sorts the rows,
        // so the order is fixed.
        assertEquals(Arrays.asList("Localhost@10.0.2.2", "Old@old.example"), Ui.systems(start.findViewById(R.id.systems)));
        assertFalse(new File(x2, "device.settings").exists());
        assertFalse(new File(x2, "system_settings").exists());
        // device.settings was split into the group files and removed.
        assertFalse(BaseSettings.LegacyStorageFileExists(ctx, BaseSettings.DeviceSettingsLegacyFileName));
        assertEquals(";", new DeviceSettingsRegional(ctx).getDecimalSeparator(null));
        assertEquals("Old terminal", new TerminalSettings(ctx).getTerminalName(null));
    }
}
