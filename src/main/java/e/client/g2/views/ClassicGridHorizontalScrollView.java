/*
 * A horizontal scroll view that, after its own scroll handling, passes every scroll change with
 * the new and old offsets to one optional listener. The listener starts as null, setting it
 * replaces the previous one, and setting null stops the forwarding.
 */
package e.client.g2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ClassicGridHorizontalScrollView extends HorizontalScrollView {
   private ScrollViewListener scrollViewListener = null;
    public ClassicGridHorizontalScrollView(Context context) {
        super(context);
    }
    public ClassicGridHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ClassicGridHorizontalScrollView(Context context, AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }

    }
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

}
