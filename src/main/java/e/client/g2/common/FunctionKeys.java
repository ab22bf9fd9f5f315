/*
 * Holds constants only: function key names, key code numbers, and the separators for joining
 * function keys and shortcuts in strings.
 */
package e.client.g2.common;

public class FunctionKeys {
    public static final String OPEN_SHORTCUT_DIALOG = "OpenShortcutDialog";
    public static final String BACK = "back";
    
    public static final int BACK_KEY_BACK = 4;
    public static final int BACK_KEY_ESCAPE = 111;
    public static final int OPEN_SHORTCUT_DIALOG_KEY = 132;
    
    public static final String FUNCTION_KEY_SEPARATOR = "|";
    public static final String FUNCTION_KEY_SHORTCUT_SEPARATOR = ";";
    public static final String SHORTCUT_SEPARATOR = ",";
}
