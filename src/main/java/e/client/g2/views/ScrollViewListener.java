/*
 * Callback carrying a scrolled view's new and previous scroll offsets.
 */
package e.client.g2.views;

import android.view.View;

public interface ScrollViewListener
{
	void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy);
}
