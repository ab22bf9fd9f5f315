/*
 * Arranges its children as a grid of equal-sized button cells spread evenly over the screen, doing
 * its own measuring and placement instead of GridLayout's. The constructor reads the screen size,
 * derives the diagonal in inches and picks padding and margins for that size band. On the first
 * measure pass, the largest child size sets the cell size, and calculateColumnCount fixes the
 * columns and rows while trimming the stored screen size for the bars. onMeasure sizes every child
 * to the cell, and onLayout places the children row by row with the leftover space split into
 * gaps.
 */
package e.client.g2.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridLayout;

import e.client.common.IControlHelper;
import e.client.config.DeviceSettingsAppearance;

public class ButtonGridLayout extends GridLayout {

    int _columns = 1;
    int _rows;
    int _childWidth;
    int _childHeight;
    int _screenWidth;
    int _screenHeight;
    int _dialogHeight;
    double _screenInches;
    int _padding;
    int _margin;
    Context _context;
    int _orientation;
    boolean _alreadyRun = false;
    int _actionBarHeight;
    int _buttonBarHeight;
    int _buttonBarWidth;
    IControlHelper _helper;

    public ButtonGridLayout(Context context, IControlHelper helper) {
        super(context);
        _padding = 0;
        _context = context;
        _helper = helper;
        // Overwritten by setPaddingAndMargins, which calculateScreenSizeInch runs next and which
        // sets the margin in every branch.
        _margin = helper.GUI().convertDpiToPixel(12);
        calculateScreenSizeInch();
        _orientation = getResources().getConfiguration().orientation;
        _actionBarHeight = helper.GUI().convertDpiToPixel(48);
        _buttonBarHeight =  helper.GUI().convertDpiToPixel(40);
        _buttonBarWidth = helper.GUI().convertDpiToPixel(28);
    }


    private boolean getButtonForcedToBottomSetting() {

        boolean isForced = new DeviceSettingsAppearance(_context).getUseForceButtonBarToTheBottom(false);

        if(isForced)
            return true;

        return false;
    }

    public void calculateScreenSizeInch()
    {
        WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        _screenHeight = dm.heightPixels;
        _screenWidth = dm.widthPixels;
        // Diagonal in inches from pixel size over dpi, e.g. 1080 x 1920 px at 420 dpi gives about
        // 5.2 inches.
        double x = Math.pow((double) _screenWidth / dm.xdpi, 2);
        double y = Math.pow((double) _screenHeight / dm.ydpi, 2);

        _screenInches = Math.sqrt(x + y);
        setPaddingAndMargins();
    }

    private void setPaddingAndMargins()
    {
        // Larger screens get wider padding and margins; the 4 to 5 and 5 to 6 inch bands use the
        // same values, and anything of 4 inches or less falls to the last branch.
        if(_screenInches > 10)        {
            _padding = _helper.GUI().convertDpiToPixel(58);
            _margin = _helper.GUI().convertDpiToPixel(14);
        } else if(_screenInches > 9 && _screenInches <= 10)        {
            _padding = _helper.GUI().convertDpiToPixel(50);
            _margin = _helper.GUI().convertDpiToPixel(12);
        } else if(_screenInches > 8 && _screenInches <= 9)        {
            _padding = _helper.GUI().convertDpiToPixel(39);
            _margin = _helper.GUI().convertDpiToPixel(10);
        } else if(_screenInches > 7 && _screenInches <= 8)        {
            _padding = _helper.GUI().convertDpiToPixel(30);
            _margin =  _helper.GUI().convertDpiToPixel(8);
        } else if(_screenInches > 6 && _screenInches <= 7) {
            _padding = _helper.GUI().convertDpiToPixel(21);
            _margin = _helper.GUI().convertDpiToPixel(6);
        } else if(_screenInches > 5 && _screenInches <= 6) {
            _padding = _helper.GUI().convertDpiToPixel(7);
            _margin = _helper.GUI().convertDpiToPixel(4);
        }else if(_screenInches > 4 && _screenInches <= 5) {
            _padding = _helper.GUI().convertDpiToPixel(7);
            _margin =  _helper.GUI().convertDpiToPixel(4);
        }else {
            _padding =_helper.GUI().convertDpiToPixel(2);
            _margin =  _helper.GUI().convertDpiToPixel(4);
        }
    }

    /**
     * Each call shrinks the stored screen height, and in landscape without a forced bottom bar
     * also the width, so onMeasure calls this only while _alreadyRun is false.
     */
    public void calculateColumnCount(int childrenCount, int maxChildWidth) {
        boolean isForced = getButtonForcedToBottomSetting();
        int cellWidth = 0, columns = 0, rows = 0;
        if (_orientation == Configuration.ORIENTATION_PORTRAIT || isForced)
            _screenHeight -= _actionBarHeight + _buttonBarHeight;
        else if (_orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(!isForced) {
                _screenHeight -= _actionBarHeight;
                _screenWidth -= _buttonBarWidth;
            }
        }
        // Worked example: screen width 1080, widest child 300, padding 21 and margin 6 give a 354
        // px cell and floor(1080 / 354) = 3 columns; 5 children then need 2 rows.
        cellWidth = maxChildWidth + _padding * 2 + _margin * 2;
        //Calculate column count
        columns = (int) Math.ceil(Math.floor((double) _screenWidth / cellWidth));
        rows = (int) Math.ceil((double) childrenCount / columns);

        if (rows < 1)
            rows = 1;
        // At least four children that fit in one row get half as many columns so they span two
        // rows, e.g. 4 children with room for 5 columns end as 2 columns.
        if (columns > childrenCount)
            columns = childrenCount;
        if (childrenCount >= 4) {
            if (rows == 1) {
                columns = childrenCount / 2;
            }
        }
        _columns = columns;
        _alreadyRun = true;
        setRowCount();
        setColumnSize();
    }

    private void setRowCount() {
        // Rows are recounted from the actual child count and the final column count, e.g. 5
        // children in 2 columns give 3 rows; with no children there is still one row.
        _rows = (int) Math.ceil((double) super.getChildCount() / (double) _columns);
        //sometimes the children is null, reset row count to 1
        if (_rows == 0)
            _rows = 1;
    }

    private void setColumnSize() {
        // Cells include padding on both sides, matching the padding onLayout sets on each child.
        _childWidth += _padding * 2;
        _childHeight += _padding * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (super.getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        //Measure Child
        for (int i = 0; i < super.getChildCount(); i++) {
            View child = super.getChildAt(i);
            if (_childHeight < child.getMeasuredHeight()) {
                _childHeight = child.getMeasuredHeight();
            }

            if (_childWidth < child.getMeasuredWidth()) {
                _childWidth = child.getMeasuredWidth();
            }
        }

        if (!_alreadyRun)
            calculateColumnCount(super.getChildCount(), _childWidth);

        // Every child is measured to exactly the cell size so all buttons match.
        int cellWidthSpec = MeasureSpec.makeMeasureSpec(_childWidth, MeasureSpec.EXACTLY);
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(_childHeight, MeasureSpec.EXACTLY);
        for (int index = 0; index < super.getChildCount(); index++) {
            View child = super.getChildAt(index);
                   child.measure(cellWidthSpec, cellHeightSpec);
        }

        // Content height is rows times cell height, plus one pixel per gap between rows and a
        // margin above and below, e.g. 3 rows of 200 with a 16 px margin give 634. The view takes
        // either this or the screen height less the button bar, whichever is larger.
        _dialogHeight = (_childHeight * _rows) + (_rows - 1 ) + (_margin * 2);
        if(_screenHeight - _buttonBarHeight > _dialogHeight)  {
            setMeasuredDimension(_screenWidth, _screenHeight - _buttonBarHeight);
        }else {
            setMeasuredDimension(_screenWidth, _dialogHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (super.getChildCount() == 0) {
            return;
        }
        int gapHeight = 0, totalFreeSpace = 0;

        if(_screenHeight - _buttonBarHeight > _dialogHeight) {
            totalFreeSpace = (_screenHeight - _buttonBarHeight) - (_rows * _childHeight);
        }else {
            totalFreeSpace = (_dialogHeight) - (_rows * _childHeight);
        }

        // Vertical free space is split into rows + 1 equal gaps above, between and below the rows.
        // Horizontally, each column gets an equal share of the leftover width, with half a share
        // at the left edge, e.g. 1080 px with 3 columns of 354 leaves 18, so columns sit 6 apart
        // with 3 at the left.
        gapHeight = totalFreeSpace / (_rows + 1);
        int columnGap = (_screenWidth - (_columns * _childWidth)) / _columns;
        int gapWidth = columnGap / 2;
        int childLeft = gapWidth, childTop = gapHeight;
        // i counts the position within the current row; once it passes the column count, the next
        // child starts a new row at the left gap.
        for(int i = 1, index = 0; index < super.getChildCount(); index++) {
            View child = super.getChildAt(index);
            child.setPadding(_padding, _padding, _padding, _padding);
            child.layout(childLeft, childTop, childLeft + _childWidth, childTop + _childHeight);
            childLeft = childLeft + _childWidth + columnGap;
            i++;
            if (i > _columns) {
                childLeft = gapWidth;
                childTop += _childHeight + gapHeight;
                i = 1;
            }
        }
    }
}
