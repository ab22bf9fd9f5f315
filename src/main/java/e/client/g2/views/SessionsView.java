/*
 * Draws a horizontally centered row of count dots, the one at index active in white and the rest
 * in gray, in a view one dot tall plus twice bmargin.
 */
package e.client.g2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import e.client.common.IControlHelper;

public class SessionsView extends View
{

	int							radius			= 4;
	int							active			= 2;
	int							count			= 5;
	int							hpadding		= 3;
	int							bmargin			= 0;
	IControlHelper				_helper;
	/**
	 * The paints are static, so every instance shares them and each constructor resets the same
	 * two colors.
	 */
	private static final Paint	mInactivePaint	= new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final Paint	mActivePaint	= new Paint(Paint.ANTI_ALIAS_FLAG);

	public SessionsView(Context context, IControlHelper helper)
	{
		super(context);
		_helper = helper;
		Init();
	}

	private void Init()
	{
		mInactivePaint.setColor(Color.GRAY);
		mActivePaint.setColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int x = radius;
		// Centers sit one radius below the top, so the dots touch the top edge and bmargin adds
		// space only below them.
		int y = radius;
		int centerx;
		// For example, width 100, radius 4, count 5 and hpadding 3 give (100-40-12)/2+4 = 28. That
		// is the first dot's center.
		centerx = (((canvas.getWidth() - (radius * count * 2)) - (hpadding * (count - 1))) / 2) + radius;
		x = centerx;
		for (int i = 0; i < count; i++)
		{
			// An active index outside 0 to count-1 leaves every dot gray.
			if (i == active)
				canvas.drawCircle(x, y, radius, mActivePaint);
			else
				canvas.drawCircle(x, y, radius, mInactivePaint);
			// The step is a diameter plus the gap, e.g. 8 + 3 = 11, giving centers 28, 39, 50, 61
			// and 72.
			x += (radius * 2) + hpadding;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		super.setMeasuredDimension(width, (radius * 2) + (bmargin * 2));
	}

	public int getActive()
	{
		return active;
	}

	public int getCount()
	{
		return count;
	}

	public int getRadius()
	{
		return radius;
	}

	public void setActive(int active)
	{
		this.active = active;
	}

	public void setCount(int cnt)
	{
		count = cnt;
	}

	public void setRadius(int rad)
	{
		radius = rad;
	}
}
