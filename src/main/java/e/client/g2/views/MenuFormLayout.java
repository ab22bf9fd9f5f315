package e.client.g2.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import e.client.common.IControlHelper;
import e.client.g2.controls.G2Button;

/**
 * Hosts a vertically scrolling button grid and centers it vertically when the buttons need less
 * than the full height.
 */
public class MenuFormLayout extends ViewGroup
{

	ScrollView		mScrollView;

	ButtonGridLayout	mButtons;

	public void addButton(G2Button button)
	{
		mButtons.addView(button.getView());
	}

	public MenuFormLayout(IControlHelper helper, Context ctx)
	{
		super(ctx);
		mScrollView = new ScrollView(ctx);
		mButtons = new ButtonGridLayout(ctx, helper);
		super.addView(mScrollView);
		mScrollView.addView(mButtons);
	}

	@Override
	protected void onLayout(boolean changed, int lft, int tp, int rgt, int btm)
	{
		// Children are measured here, in onLayout, at the size this view was given.
		int width = rgt - lft;
		int height = btm - tp;
		int topMarginOffset = 0;
		// Measure the button grid at the full size of this view.
		mButtons.measure(
				View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		//Center vertically if there is some extra space above or below the content panel
		if (height > mButtons.getMeasuredHeight())
		{
			// For example, height 800 and a grid of 500 give an offset of 150 and a scroll view
			// 500 tall.
			topMarginOffset = (height - mButtons.getMeasuredHeight()) / 2;
			height = mButtons.getMeasuredHeight();
		}
		//Measure for the scrollview
		mScrollView.measure(
				View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		// Position the scroll view at the computed vertical offset.
		mScrollView.layout(0, topMarginOffset, width, height + topMarginOffset);
	}
}
