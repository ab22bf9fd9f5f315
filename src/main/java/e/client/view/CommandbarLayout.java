/*
 * Stacks its children right to left from the right edge, each at its measured width and full
 * height, and hides any child whose left edge would not land past zero. Children are measured
 * first so those widths are ready at layout.
 */
package e.client.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class CommandbarLayout extends ViewGroup {

  int mPadding = 0;

  public CommandbarLayout(Context context) {
    super(context);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    measureChildren(widthMeasureSpec, heightMeasureSpec);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int cr = r - l;
    for (int i = 0; i < super.getChildCount(); i++) {
      View child = super.getChildAt(i);
      int width = child.getMeasuredWidth();
      // Example: 300 px wide with three 100 px children and no padding gives 200-300, then
      // 100-200, then a left edge of 0, so the third child is hidden.
      int cl = cr - width;
      if (cl > 0) {
        child.layout(cl, 0, cl + width, b - t);
        if (child.getVisibility() == View.GONE)
          child.setVisibility(View.VISIBLE);
      } else {
        child.setVisibility(View.GONE);
      }

      cr = cl - mPadding;
    }
  }

}
