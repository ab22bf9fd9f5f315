/*
 * Shows a text label built from a layout element and fixes its sizes once, at construction, by
 * measuring the text view. The lt attribute selects a left indent, word wrap within the screen
 * width, or by default a single line cut off with an ellipsis at the end. The asz attribute, true
 * when absent, lets the label shrink to its minimum width. With asz false, the minimum equals the
 * measured width.
 */
package e.client.g2.controls;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import e.client.common.IControlHelper;
import e.client.common.LabelTypes;
import e.client.g2.common.AFlowControl;
import e.client.xml.DomHelper;

import org.w3c.dom.Node;

public class G2Label extends AFlowControl{

    TextView _view;
    int _height = 0;
    int _preferedwidth = 0;
    int _minwidth = 0;
    boolean _autosize = false;

    public G2Label(IControlHelper helper, Context context, Node el, String text) {
        super(helper, context, el);
        Init(helper, context, el);
    }

    public G2Label(IControlHelper helper, Context context, Node el) {
        super(helper, context, el);
        Init(helper, context, el);
    }

    private void Init(IControlHelper helper, Context context, Node el) {

        /* XML-element
        <Label id="2" height="26" width="100" top="14" left="46" nme="L1F1" txt="F2." ft="24826" asz= "0" f= "NavBold16" cl= "TomBoks" />
        */

        _view = new TextView(context);

        applyCommonProperties(_view);

        // Minimum width is 10 pixels or the minWidth attribute converted to pixels, whichever is
        // larger.
        _minwidth = 10;
        int minwidth = helper.ConvertDpiWidthToPixels(DomHelper.getStringAttribute(el, "minWidth", ""));
        if (minwidth > _minwidth)
            _minwidth = minwidth;
        _autosize = DomHelper.getBoolAttribute(el, "asz", true);

        LabelTypes labelType = DomHelper.getEnumAttribute(el, "lt", LabelTypes.class, LabelTypes.None);

        if (labelType == LabelTypes.LF) {
            // Indenter label
            float scale = helper.GUI().convertDpiToPixel(12);
            // Indents the text with 12 dp of left padding and keeps the other padding as it was.
            _view.setPadding((int) (scale), _view.getPaddingTop(), _view.getPaddingRight(), _view.getPaddingBottom());
        }

        if (labelType == LabelTypes.WordWrap) {
            // Enable wrap for label
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            _view.setMaxWidth(context.getResources().getDisplayMetrics().widthPixels);
            int dp = 20;
            // 20 dp of horizontal padding; at density 2 that is 40 pixels on each side, truncated
            // toward zero for fractional densities.
            float fpixels = metrics.density * dp;
            int pixels = (int) (fpixels);
            _view.setPadding(pixels, 0, pixels, 0);
        }
        else {
            // Enforce label to stay on one line
            _view.setSingleLine();
            // Set text ellipsis if the label is too small - ellipsis added at end
            _view.setEllipsize(TextUtils.TruncateAt.END);
        }

        // The text set by applyCommonProperties decides the sizes: an empty label is only 4 dp
        // high and keeps a preferred width of 0.
        if (_view.getText().length() == 0)
            _height = helper.GUI().convertDpiToPixel(4);
        else
            RedoCalculations();
    }

    @Override
    public int CalculateMinWidth() {
        // Returns the smaller of the minimum and preferred widths: a minimum of 10 with a
        // preferred width of 80 gives 10, and a minimum of 120 with a preferred width of 80 gives
        // 80.
        return _minwidth > CalculatePreferedWidth() ? CalculatePreferedWidth() : _minwidth;
    }

    private void RedoCalculations() {
        _view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        _height = _view.getMeasuredHeight();
        _preferedwidth = _view.getMeasuredWidth();
        if (!_autosize)
            _minwidth = _preferedwidth;
    }

    @Override
    public boolean HasFocus() {
        return false;
    }

    @Override
    public int CalculateMinHeight() {
        return _height;
    }

    @Override
    public int CalculatePreferedWidth() {
        return _preferedwidth;
    }

    @Override
    public int CalculatePreferedHeight() {
        return _height;
    }

    @Override
    public View getView() {
        return _view;
    }
}
