package e.client.config;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.KeyEvent;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FunctionKeyDeviceSettingsTest {

    @Test
    public void freshInstallSeedsDefaultKeysOnceAndKeepsUserChanges() {
        Context ctx = RuntimeEnvironment.getApplication();

        ArrayList<FunctionKeyInfo> keys = new FunctionKeyDeviceSettings(ctx, true).fetchAllFunctionKeys();
        assertEquals(2, keys.size());
        assertEquals("OpenShortcutDialog", keys.get(0).FunctionName);
        assertEquals(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_F2), keys.get(0).ShortcutKeysAsString);
        assertEquals("back", keys.get(1).FunctionName);
        assertEquals(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_BACK) + "," + KeyEvent.keyCodeToString(KeyEvent.KEYCODE_ESCAPE),
                keys.get(1).ShortcutKeysAsString);

        // The user removes both default keys; a later start must not seed them again.
        FunctionKeyDeviceSettings settings = new FunctionKeyDeviceSettings(ctx, true);
        settings.deleteFunction("back");
        settings.deleteFunction("OpenShortcutDialog");
        assertEquals(0, new FunctionKeyDeviceSettings(ctx, true).fetchAllFunctionKeys().size());
        assertEquals(500, new FunctionKeyDeviceSettings(ctx, true).fetchFunctionKeySettings().MaxRepeatInterval);
    }
}
