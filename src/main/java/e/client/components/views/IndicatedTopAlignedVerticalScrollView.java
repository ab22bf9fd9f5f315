package e.client.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView whose scroll bar stays visible, indicating content outside the view. It starts at
 * the top, where the content is aligned.
 */
public class IndicatedTopAlignedVerticalScrollView extends ScrollView {

	public IndicatedTopAlignedVerticalScrollView(Context context) {
		super(context);
		setScrollbarFadingEnabled(false);
	}

	public IndicatedTopAlignedVerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScrollbarFadingEnabled(false);
	}

	public IndicatedTopAlignedVerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScrollbarFadingEnabled(false);
	}
}
