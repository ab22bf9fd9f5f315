/*
 * Horizontally scrollable bar of action buttons held in an inner LinearLayout row. The single-view
 * addView and removeAllViews are redirected to that row. Each measure pass sets every button's
 * minimum width to an equal share of the available width, clamped between the minimum and
 * preferred button widths, so a crowded bar scrolls.
 */
package e.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import e.client.R;

public class SplitActionbarLayout extends HorizontalScrollView {


  LinearLayout mButtons;
  int mPreferedButtonWidth;
  int mMinButtonWidth;
  int mButtonHeight;
  LinearLayout.LayoutParams mButtonLayout;



  public int getActionCount() {
    return mButtons.getChildCount();
  }


  /**
   * Every button shares one params object, with equal left and right margins and the full bar
   * height.
   */
  @Override
  public void addView(View child) {
    child.setLayoutParams(mButtonLayout);
    mButtons.addView(child);
  }

  @Override
  public void removeAllViews() {
    mButtons.removeAllViews();
  }


  public SplitActionbarLayout(Context context) {
    this(context, null);
  }

  public SplitActionbarLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SplitActionbarLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // In the layout editor the constructor stops here, before any resource lookups.
    if (super.isInEditMode())
      return;

    super.setBackgroundResource(R.drawable.actionbar_background);
    super.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT));

    int buttonMargin =
        getResources().getDimensionPixelSize(R.dimen.compat_actionbar_button_margin);

    mButtonLayout =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    mButtonLayout.setMargins(buttonMargin, 0, buttonMargin, 0);

    mButtonHeight =
        (int) context.getResources().getDimension(R.dimen.compat_actionbar_height);
    mMinButtonWidth =
        (int) context.getResources().getDimension(R.dimen.compat_actionbar_button_width);
    mPreferedButtonWidth =
        (int) context.getResources().getDimension(R.dimen.compat_prefered_actionbar_button_width);

    mButtons = new LinearLayout(context);
    mButtons.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
        mButtonHeight));
    // Goes through the superclass, because the overridden addView would try to put the row into
    // itself.
    super.addView(mButtons);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int maxWidth = MeasureSpec.getSize(widthMeasureSpec);

    if (mButtons.getChildCount() > 0) {
      // Example: 720 px and four buttons give 180 each, and a preferred width of 120 lowers that
      // to 120; ten buttons with a minimum of 150 raise 72 to 150, making the row wider than the
      // screen.
      int perButtonWidth = maxWidth / mButtons.getChildCount();

      if (perButtonWidth > mPreferedButtonWidth) {
        perButtonWidth = mPreferedButtonWidth;
      } else if (perButtonWidth < mMinButtonWidth) {
        perButtonWidth = mMinButtonWidth;
      }

      for (int i = 0; i < mButtons.getChildCount(); i++) {
        mButtons.getChildAt(i).setMinimumWidth(perButtonWidth);
      }
    }

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }



}
