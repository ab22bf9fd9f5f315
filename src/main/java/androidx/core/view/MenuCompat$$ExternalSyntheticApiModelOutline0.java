/*
 * Static helpers that each make one platform call: building a display cutout or a window-insets
 * builder, or casting an object to an unhandled-key listener. They share no state.
 */
package androidx.core.view;

import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.util.List;

public final /* synthetic */ class MenuCompat$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ DisplayCutout m(Rect rect, List list) {
        return new DisplayCutout(rect, list);
    }

    /**
     * A null argument returns null; any other non-listener object throws ClassCastException.
     */
    public static /* synthetic */ View.OnUnhandledKeyEventListener m(Object obj) {
        return (View.OnUnhandledKeyEventListener) obj;
    }

    public static /* synthetic */ WindowInsets.Builder m() {
        return new WindowInsets.Builder();
    }

    /**
     * The builder starts from the given insets' values instead of empty.
     */
    public static /* synthetic */ WindowInsets.Builder m(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }
}
