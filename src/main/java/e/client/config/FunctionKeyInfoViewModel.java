/*
 * Adds a display comment to FunctionKeyInfo. Its list constructor joins the keys with ";", so
 * ["KEYCODE_BACK","KEYCODE_ESCAPE"] becomes "KEYCODE_BACK;KEYCODE_ESCAPE". The base constructor
 * then splits this on "," and gets one element.
 */
package e.client.config;

import android.text.TextUtils;

import java.util.List;

@SuppressWarnings("unused")
public class FunctionKeyInfoViewModel extends FunctionKeyInfo {

    public String Comment;

    public FunctionKeyInfoViewModel() {
        super();
    }

    public FunctionKeyInfoViewModel(String functionName, List<String> shortcutKeys, String comment) {
        super(functionName, TextUtils.join(";", shortcutKeys));
        Comment = comment;
    }
}
