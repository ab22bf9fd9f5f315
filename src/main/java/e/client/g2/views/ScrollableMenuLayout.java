package e.client.g2.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import e.client.common.IControlHelper;

/**
 * Same centering as MenuFormLayout, but children are measured in onMeasure and the scrollbar never
 * fades.
 */
public class ScrollableMenuLayout extends ViewGroup
{

	ScrollView		mScrollView;

	ButtonGridLayout	mButtons;

	public void addButton(View button)
	{
		mButtons.addView(button);
	}

	public ScrollableMenuLayout(Context ctx, IControlHelper helper)
	{
		super(ctx);
		mScrollView = new ScrollView(ctx);
		mButtons = new ButtonGridLayout(ctx, helper);
		super.addView(mScrollView);
		mScrollView.setScrollbarFadingEnabled(false);
		mScrollView.addView(mButtons);
	}

	@Override
	protected void onMeasure(int origwidthMeasureSpec, int origheightMeasureSpec)
	{
		// Get the full sizes given by the parent
		int actual_width = View.MeasureSpec.getSize(origwidthMeasureSpec);
		// The size is used whatever the mode, so an UNSPECIFIED spec of 0 yields a 0 size.
		int actual_height = View.MeasureSpec.getSize(origheightMeasureSpec);

		// Now, do a measure on the child views with this view's width and height.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(actual_width, View.MeasureSpec.EXACTLY); // Outermost scroll view is fixed/exact width
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(actual_height, View.MeasureSpec.EXACTLY);

		// The grid is measured at the full size so onLayout can compare its height against the
		// available space.
		mButtons.measure(widthMeasureSpec, heightMeasureSpec);
		mScrollView.measure(widthMeasureSpec, heightMeasureSpec);
		super.setMeasuredDimension(actual_width, actual_height);
	}

	@Override
	protected void onLayout(boolean changed, int lft, int tp, int rgt, int btm)
	{
		int width = rgt - lft;
		int height = btm - tp;
		int topMarginOffset = 0;
		//Center vertically if there is some extra space above or below the content panel
		if (height > mButtons.getMeasuredHeight())
		{
			// For example, 600 available and a grid of 400 give an offset of 100.
			topMarginOffset = (height - mButtons.getMeasuredHeight()) / 2;
			height = mButtons.getMeasuredHeight();
		}
		// Position the scroll view at the computed vertical offset.
		mScrollView.layout(0, topMarginOffset, width, height + topMarginOffset);
	}
}
