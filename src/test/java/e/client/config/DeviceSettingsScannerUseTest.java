/*
 * Robolectric tests that DeviceSettingsScannerUse ends with exactly one scanner selected. The
 * first test gets there by choosing scanners one after another and saving. The second gets there
 * by cleaning up a settings file written as a Properties XML file. Both check the result through
 * the shared helper on a newly constructed instance, so only stored values count.
 */
package e.client.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import e.client.scanning.ScannerHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsScannerUseTest {

    private static void assertOnlyZebraChosen(DeviceSettingsScannerUse s) {
        assertTrue(s.getUseZebraScanner(false));
        assertFalse(s.getUseDisabledScanner(true));
        assertFalse(s.getUseHoneywellScanner(false));
        assertFalse(s.getUseIntermecScanner(false));
        assertFalse(s.getUseMotorolaScanner(false));
    }

    @Test
    public void choosingAScannerClearsTheOthersAndSurvivesReload() {
        Context ctx = RuntimeEnvironment.getApplication();

        // As PreferencesActivity does: each click stores only its own radio button, saved on back.
        DeviceSettingsScannerUse settings = new DeviceSettingsScannerUse(ctx);
        // Auto detect is switched off, then two scanners are chosen in turn. Only the later choice
        // may remain after saving.
        settings.setAutoDetectScanner(false, false);
        settings.setUseHoneywellScanner(true, false);
        settings.setUseZebraScanner(true, false);
        settings.saveChanges();

        assertOnlyZebraChosen(new DeviceSettingsScannerUse(ctx));
        // With a real scanner chosen and the disabled option off, ScannerHelper must report
        // scanning as enabled.
        assertTrue(new ScannerHelper(ctx).isScanningEnabled());
    }

    @Test
    public void cleanUpKeepsOneScannerOfAnOlderFile() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Properties old = new Properties();
        // The file sets both "disabled" and a scanner to true, which conflicts. The cleanup must
        // keep the scanner and drop "disabled".
        old.setProperty("preferences_disabled_scanner_use_value", "true");
        old.setProperty("preferences_zebra_use_value", "true");
        File file = new File(BaseSettings.GetCustomSettingsLocation(ctx), "device_scanner_use.settings");
        // The settings folder may not exist yet in a fresh application, so it is created before
        // the file is written.
        file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            old.storeToXML(fos, null);
        }

        DeviceSettingsScannerUse.backwardCompatibilityCleanUp(ctx);

        assertOnlyZebraChosen(new DeviceSettingsScannerUse(ctx));
    }
}
