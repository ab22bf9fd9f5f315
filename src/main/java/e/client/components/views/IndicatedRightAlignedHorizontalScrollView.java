package e.client.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView whose scroll bar stays visible, indicating content outside the view, and
 * that scrolls to its right end after each layout, so right-aligned content is shown first.
 */
public class IndicatedRightAlignedHorizontalScrollView extends HorizontalScrollView {

	public IndicatedRightAlignedHorizontalScrollView(Context context) {
		super(context);
		setScrollbarFadingEnabled(false);
	}

	public IndicatedRightAlignedHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScrollbarFadingEnabled(false);
	}

	public IndicatedRightAlignedHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScrollbarFadingEnabled(false);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// scrollTo clamps the position, so the child's width scrolls to the right end.
		if (getChildCount() > 0) {
			scrollTo(getChildAt(0).getWidth(), 0);
		}
	}
}
