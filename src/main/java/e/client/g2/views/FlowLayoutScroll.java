/*
 * Shows its controls inside a vertical ScrollView wrapping a ControlLayoutScroll, while acting as
 * a single cell in a parent FlowLayout's grid. Controls go into the inner layout, and the
 * inherited grid is built from that layout's child count; the overridden measure and layout passes
 * do not read it, and height queries return a fixed scroll height. The parent's onMeasure calls
 * setAvailableScreenHeight before this view is laid out, and onLayout clips the scroll area to
 * that height and to the scroll height.
 */
package e.client.g2.views;

import android.content.Context;
import android.widget.ScrollView;

import e.client.g2.common.AFlowControl;

public class FlowLayoutScroll extends FlowLayout {

	ScrollView scrollView;

	ControlLayoutScroll controlLayoutScroll;

	int availableScreenHeight = -1;
	int scrollHeight = 20000;

	@Override
	public void setColumns(int columns) {
		super.setColumns(columns);
		controlLayoutScroll.setColumns(columns);
		
	}
	
	public FlowLayoutScroll(Context context) {
		super(context);

		Init(context);
	}

	private void Init(Context context) {

		scrollView = new ScrollView(context);
		scrollView.setScrollbarFadingEnabled(false);

		controlLayoutScroll = new ControlLayoutScroll(context);

		super.addView(scrollView);
		scrollView.addView(controlLayoutScroll);

	}

	@Override
	public int GetMinHeight() {
		return GetScrollHeight();
	}

	@Override
	public int GetPreferedHeight() {
		return GetScrollHeight();
	}

	@Override
	public void AddControl(AFlowControl control) {
		Controls.add(control);
		controlLayoutScroll.addView(control.getView());
		updategrid = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		int widthint = MeasureSpec
				.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int hightint = MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY);

		scrollView.measure(widthint, hightint);

		super.setMeasuredDimension(width, height);


	}

	

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int drawHeight = GetAvailableDrawHeight(bottom - top);
		scrollView.layout(0, 0, right - left, drawHeight);
	}

	@Override
	protected void UpdateGrid() {
		super.UpdateGrid(controlLayoutScroll.getChildCount());
	}
	
	/**
	 * Returns the smallest of the given, available and scroll heights; for example, 900, 700 and
	 * 20000 give 700.
	 */
	private int GetAvailableDrawHeight(int Height){
		if (Height > availableScreenHeight)
			Height = availableScreenHeight;
		
		if (Height > scrollHeight)
			Height = scrollHeight;
		
		return Height;
		
	}

	private int GetScrollHeight() {
		return scrollHeight;
	}

	public void setAvailableScreenHeight(int availableScreenHeight) {
		this.availableScreenHeight = availableScreenHeight;
	}
	
	public void setScrollHeight(int scrollHeight) {
		this.scrollHeight = scrollHeight;
	}

}
