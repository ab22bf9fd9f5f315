package e.client.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LegacyDeviceSettingsMoveTest {

    @Test
    public void legacyDeviceSettingsAreSplitIntoGroupFiles() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The old combined file holds every group's keys; it has no function key settings.
        Properties old = new Properties();
        old.setProperty("preferences_log_enable_logging_value", "false");
        old.setProperty("preferences_decimal_separator_override_system_default", "true");
        old.setProperty("preferences_decimal_separator_value", ",");
        old.setProperty("preferences_group_separator_value", ".");
        old.setProperty("preferences_action_on_tap_value", "false");
        old.setProperty("preferences_autodetect_as_scanner_value", "false");
        old.setProperty("preferences_disabled_scanner_use_value", "true");
        old.setProperty("preferences_motorola_et1_use_value", "true");
        old.setProperty("preferences_motorola_et1_intent_value", "my.SCAN");
        old.setProperty("preferences_honeywell_profile_name_value", "Profile1");
        File legacy = new File(BaseSettings.GetStandardSettingsLocation(ctx), BaseSettings.DeviceSettingsLegacyFileName);
        legacy.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(legacy)) {
            old.storeToXML(fos, null);
        }

        // The steps of ChooseSystemsActivity.legacyCleanUp for these groups.
        assertTrue(BaseSettings.LegacyStorageFileExists(ctx, BaseSettings.DeviceSettingsLegacyFileName));
        DeviceSettingsScannerUse.MoveSettingsToOwnFileFromLegacyFile(ctx);
        DeviceSettingsScannerHoneywell.MoveSettingsToOwnFileFromLegacyFile(ctx);
        DeviceSettingsScannerMotorola.MoveSettingsToOwnFileFromLegacyFile(ctx);
        DeviceSettingsRegional.MoveSettingsToOwnFileFromLegacyFile(ctx);
        DeviceSettingsLogging.MoveSettingsToOwnFileFromLegacyFile(ctx);
        DeviceSettingsGrid.MoveSettingsToOwnFileFromLegacyFile(ctx);
        DeviceSettingsFunctionKeys.MoveSettingsToOwnFileFromLegacyFile(ctx);
        BaseSettings.LegacyDeleteStorageFile(ctx, BaseSettings.DeviceSettingsLegacyFileName);
        assertFalse(BaseSettings.LegacyStorageFileExists(ctx, BaseSettings.DeviceSettingsLegacyFileName));

        assertFalse(new DeviceSettingsLogging(ctx).getEnableLogging(true));
        DeviceSettingsRegional regional = new DeviceSettingsRegional(ctx);
        assertTrue(regional.getOverrideDecimalAndGroupSeparator(false));
        assertEquals(",", regional.getDecimalSeparator(null));
        assertEquals(".", regional.getGroupSeparator(null));
        assertFalse(new DeviceSettingsGrid(ctx).getGridActionOnTap(true));
        DeviceSettingsScannerUse scannerUse = new DeviceSettingsScannerUse(ctx);
        assertFalse(scannerUse.getAutoDetectScanner(true));
        assertTrue(scannerUse.getUseMotorolaScanner(false));
        assertFalse(scannerUse.getUseDisabledScanner(true));
        assertEquals("my.SCAN", new DeviceSettingsScannerMotorola(ctx).getMotorolaIntent(null));
        assertEquals("Profile1", new DeviceSettingsScannerHoneywell(ctx).getHoneywellProfiles(null));
        // Nothing was moved for the function keys, so their defaults are still seeded.
        assertEquals(2, new FunctionKeyDeviceSettings(ctx, true).fetchAllFunctionKeys().size());
    }
}
