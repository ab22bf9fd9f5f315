/*
 * Walks every setting of the preferences screen. It records what each check box and value field
 * shows, toggles all check boxes and fills every edit prompt through its dialog. It then checks
 * that Back saves the values, that a new screen shows them again and that the terminal information
 * document carries them. The views and shown helpers turn the screen into a map from view name to
 * text, so the default, changed and reloaded states are each compared with one assertion. Reset to
 * defaults finishes the screen, and the new one must show the first map again.
 */
package e.client.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import e.client.AppRun;
import e.client.ChooseSystemsActivity;
import e.client.PreferencesActivity;
import e.client.R;
import e.client.com.DocumentStream;
import e.client.com.TerminalInfo;
import e.client.config.BaseSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /** Each prompt (image_view_edit_<name>_value) and a new value for it. */
    private static final String[] PROMPTS = {"wedge_prefix_name=P", "wedge_suffix_name=S", "zebra_intent=z.SCAN",
        "motorola_et1_intent=m.SCAN", "decimal_separator=,", "group_separator=.", "terminal_information_name=T1",
        "read_timeout=31", "connect_timeout=32", "handshake_timeout=33", "heartbeat_interval=34",
        "autoupdate_profile=Android.test", "image_quality=55", "latency_time=600"};

    /**
     * Collects the view and all its descendants depth-first into out and returns that same list.
     */
    private static List<View> views(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    /** Every check box, radio button and value text as shown. */
    private static TreeMap<String, String> shown(Activity activity) {
        TreeMap<String, String> shown = new TreeMap<>();
        for (View v : views(activity.findViewById(android.R.id.content), new ArrayList<>())) {
            // Views without an id share the empty-string key, so each later one overwrites the
            // earlier.
            String name = v.getId() == View.NO_ID ? "" : activity.getResources().getResourceEntryName(v.getId());
            // CompoundButton covers check boxes and radio buttons; other text views count only
            // when their id ends in _value, which leaves labels out.
            if (v instanceof CompoundButton) shown.put(name, String.valueOf(((CompoundButton) v).isChecked()));
            else if (v instanceof TextView && name.endsWith("_value")) shown.put(name, ((TextView) v).getText().toString());
        }
        return shown;
    }

    private static void prompt(Activity activity, String name, String text) {
        // The view id is looked up by name at run time: read_timeout gives
        // image_view_edit_read_timeout_value.
        Ui.click(activity, activity.getResources().getIdentifier("image_view_edit_" + name + "_value", "id", activity.getPackageName()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted, so the shown value and
        // any toast are up to date before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void everySectionShowsChangesSavesAndResetsItsValues() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Ui.grantSettingsAccess();
        ChooseSystemsActivity start = Robolectric.buildActivity(ChooseSystemsActivity.class).setup().get();
        Ui.menu(start, "Preferences");
        PreferencesActivity prefs = AppRun.follow(start, PreferencesActivity.class).get();
        TreeMap<String, String> defaults = shown(prefs);
        assertEquals(".", defaults.get("pref_decimal_separator_value"));

        // Toggle every check box (this also enables the dependent choices), pick Zebra, fill every prompt.
        for (View v : views(prefs.findViewById(android.R.id.content), new ArrayList<>()))
            if (v instanceof CheckBox) v.performClick();
        Ui.click(prefs, R.id.pref_zebra_use_value);
        // An empty number is refused with a message and the value stays.
        prompt(prefs, "read_timeout", "");
        assertEquals(prefs.getString(R.string.value_not_empty), ShadowToast.getTextOfLatestToast());
        // The refused prompt leaves the read timeout at its default.
        assertEquals(defaults.get("pref_read_timeout_value"), shown(prefs).get("pref_read_timeout_value"));
        // Each entry is split at = into the prompt name and its value, so a value must not itself
        // hold =.
        for (String p : PROMPTS) prompt(prefs, p.split("=")[0], p.split("=")[1]);
        TreeMap<String, String> changed = shown(prefs);
        assertNotEquals(defaults, changed);
        // Only presence is checked: each new value must appear somewhere on the screen, not under
        // a particular name.
        for (String p : PROMPTS) assertTrue(p, changed.containsValue(p.split("=")[1]));

        // Back saves into the device_*.settings files; the screen shows them when opened again.
        prefs.onBackPressed();
        String regional = new String(Files.readAllBytes(Paths.get(BaseSettings.GetCustomSettingsLocation(ctx), "device_regional.settings")));
        // The saved file is properties XML, so the quoted key is followed directly by the value
        // between > and <.
        assertTrue(regional, regional.contains("\"preferences_decimal_separator_value\">,<"));
        // The screen is rebuilt from the same intent so that it shows the values read from
        // storage, not the fields of the old instance.
        prefs = Robolectric.buildActivity(PreferencesActivity.class, prefs.getIntent()).setup().get();
        assertEquals(changed, shown(prefs));

        // Where the app reads them: the separators and name sent in terminalinformation.
        Document doc = new TerminalInfo(ctx).ToDocument();
        assertEquals(",", doc.getElementsByTagName("decimalChar").item(0).getTextContent());
        assertEquals(".", doc.getElementsByTagName("groupChar").item(0).getTextContent());
        assertEquals("T1", doc.getElementsByTagName("name").item(0).getTextContent());
        // An emptied group separator means no grouping; the message still ends at its own NUL only.
        prompt(prefs, "group_separator", "");
        prefs.onBackPressed();
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        DocumentStream.writeDoc(new TerminalInfo(ctx).ToDocument(), sent);
        // The written bytes must contain no NUL character at all, and reading them back must give
        // an empty groupChar.
        assertEquals(-1, sent.toString("UTF-8").indexOf('\0'));
        assertEquals("", DocumentStream.readDoc(new ByteArrayInputStream(sent.toByteArray())).getElementsByTagName("groupChar").item(0).getTextContent());

        Ui.menu(prefs, "Reset to defaults");
        // Reset finishes this screen and starts a new one, which AppRun.follow picks up.
        assertTrue(prefs.isFinishing());
        prefs = AppRun.follow(prefs, PreferencesActivity.class).get();
        assertEquals(defaults, shown(prefs));
    }
}
