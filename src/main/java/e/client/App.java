/*
 * Offers a static setValues entry point whose body ignores both arguments.
 */
package e.client;

import android.content.ContextWrapper;
import android.view.WindowManager;

public class App {
	public static void setValues(ContextWrapper base, WindowManager wm) {
	}
}
