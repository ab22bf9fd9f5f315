/*
 * Holds a function name with its shortcut keys, both as the stored comma-separated string and as a
 * list split from that string.
 */
package e.client.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class FunctionKeyInfo {
    public List<String> ShortcutKeys = new ArrayList<>();
    public String FunctionName;
    public String ShortcutKeysAsString;

    public FunctionKeyInfo() {

    }

    public FunctionKeyInfo(String functionName, String shortcutKeysAsString) {
        FunctionName = functionName;
        ShortcutKeysAsString = shortcutKeysAsString;
        // Example: "KEYCODE_BACK,KEYCODE_ESCAPE" gives two keys, while "" gives a single empty
        // string. Arrays.asList returns a fixed-size list, and a null string would throw here.
        ShortcutKeys = Arrays.asList(shortcutKeysAsString.split(Pattern.quote(",")));
    }
}
