/*
 * ListView that calls an optional listener after each measure pass, so callers can react once the
 * list's size has been worked out.
 */
package e.client.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CustomListView extends ListView {

	private OnMeasuredListener _onMeasuredListener;

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomListView(Context context) {
		super(context);
	}


	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The listener runs after super.onMeasure, so the measured width and height are already
		// set. Android may measure a view several times per layout, so the listener can fire
		// repeatedly.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if(_onMeasuredListener != null) {
			_onMeasuredListener.onMeasured();
		}
	}

	public void setOnMeasuredListener(OnMeasuredListener listener) {
		_onMeasuredListener = listener;
	}

	public interface OnMeasuredListener {
		void onMeasured();
	}
}
