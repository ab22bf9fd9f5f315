/*
 * A ScrollView that reports each scroll change to one optional listener, passing itself and the
 * new and old scroll offsets after the base class has handled the change.
 */
package e.client.g2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ClassicGridScrollView extends ScrollView {
    private ScrollViewListener scrollViewListener = null;

    public ClassicGridScrollView(Context context) {
        super(context);
    }

    public ClassicGridScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClassicGridScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    /**
     * Replaces any earlier listener, since only one is held; passing null stops the notifications.
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
}
