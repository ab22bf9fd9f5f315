/*
 * Hosts a single AFlowControl view and stretches it over its own area, less a horizontal and a
 * vertical margin on each side. setControl swaps out any previous child. onMeasure takes the
 * parent's spec sizes and measures the child exactly to the inset area, and onLayout places it
 * inside the same margins.
 */
package e.client.g2.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import e.client.g2.common.AFlowControl;

public class FillLayout extends ViewGroup {
    public void setControl(AFlowControl value) {
        Control = value;
        // Clearing first keeps exactly one child, the current control's view.
        super.removeAllViews();
        super.addView(Control.getView());
    }

    AFlowControl Control;
    int Hmargin;
    int Vmargin;

    /**
     * The margin takes effect at the next measure and layout pass.
     */
    public void setHmargin(int value) {
        Hmargin = value;
    }

    public void setVmargin(int value) {
        Vmargin = value;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode. The child is measured to the area inside the margins.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        super.setMeasuredDimension(width, height);
        if (Control != null) {
            Control.getView().measure(
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, width - 2 * Hmargin), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, height - 2 * Vmargin), View.MeasureSpec.EXACTLY));
        }
    }

    public FillLayout(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (Control != null) {
            int width = r - l - Hmargin;
            int height = b - t - Vmargin;
            // The right and bottom edges are inset by the same margins. For example, a width of
            // 200 with Hmargin 10 gives 10 to 190, which is the 180 measured above.
            Control.getView().layout(Hmargin, Vmargin, width, height);
        }
    }

    public AFlowControl getControl() {
        return Control;
    }

    public int getHmargin() {
        return Hmargin;
    }

    public int getVmargin() {
        return Vmargin;
    }
}
