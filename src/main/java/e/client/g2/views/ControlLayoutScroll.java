/*
 * Arranges its children in a grid with a settable column count, filling each row from left to
 * right. onMeasure records each FlowLayout child's preferred size and alignments in
 * _listChildrenSize, measures each child to exactly that size and sums the tallest child of each
 * row into its own height. onLayout reads that list by child index. Columns holding centred or
 * right-aligned children, and rows holding middle- or bottom-aligned ones, share the width or
 * height the other columns or rows leave free, and those children are offset inside their cell.
 * onLayout therefore depends on an onMeasure pass having filled the list first.
 */
package e.client.g2.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import e.client.common.HorizontalAlignmentTypes;
import e.client.common.VerticalAlignmentTypes;

import java.util.ArrayList;

public class ControlLayoutScroll extends ViewGroup {

    Context _context;

    public ControlLayoutScroll(Context context) {
        super(context);
        _context = context;
        _listChildrenSize = new ArrayList ();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = super.getChildCount();
        // With no children the ViewGroup default measurement is used and the list is left as it
        // was.
        if (count == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Measurement will ultimately be computing these values.
        int totalHeight = 0;
        int maxHeight = 0;

        // Iterate through all children, measuring them and computing our dimensions
        // from their size.
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        // r_cols is the 1-based position in the current row; once it passes the column count, a
        // row is complete.
        int r_cols;
        r_cols = 1;
        // Declared outside the loop, so a child that is not a FlowLayout is measured with the
        // sizes left by the last FlowLayout child, or with 0 if there was none.
        int widthChildren = 0, heightChildren = 0;
        _listChildrenSize.clear();
        // This writes to the field itself, so a smaller child count lowers the column setting
        // until setColumns is called again; for example, 5 columns with 3 children become 3.
        if(_numberOfColumns > count)
            _numberOfColumns = count;
        for(int i = 0; i < count; i++)
        {
            final View child = super.getChildAt(i);
            FlowLayout fl;
            if(child instanceof FlowLayout)
            {
                 fl = ((FlowLayout)child);
                 widthChildren = fl.GetPreferedWidth();
                 heightChildren = fl.GetPreferedHeight();
                 _listChildrenSize.add(new CalcChildSize(widthChildren, heightChildren, fl.getVerticalAlignment(), fl.getHorizontalAlignment()));
                 if(heightChildren > maxHeight)
                 {
                     maxHeight = heightChildren;
                 }
                 r_cols++;
                // A full row adds its tallest child to the total height
                if (r_cols > _numberOfColumns) {
                    totalHeight += maxHeight;
                    maxHeight = 0;
                    r_cols = 1;
                }
            }
            // Each child gets exactly its preferred size
            child.measure(View.MeasureSpec.makeMeasureSpec(widthChildren, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(heightChildren, View.MeasureSpec.EXACTLY));

        }

        // Adds the partly filled last row. For example, with 3 columns and heights 10, 30, 20, 40,
        // 15, the first row adds 30, and the last two children leave r_cols at 3 with a maximum of
        // 40, so the total is 70.
        if (r_cols > 1)
            totalHeight += maxHeight;

        // Report our final dimensions.
        super.setMeasuredDimension(widthSize, totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        final int count = getChildCount();
        if (count == 0)
            return;

        // parentTop holds the view's own height (b - t), which is the space the rows share.
        final int parentTop = b - t;
        // The width less a fixed 12 pixels, which is the space the columns share.
        int parentPaddingR = r - l - 12;


        if(_numberOfColumns > count)
            _numberOfColumns = count;

        // This is the number of distinct columns holding a centred or right-aligned child, used as
        // the divisor for the free width.
        int _sharingColumnCount_ = GetNumberOfColumnsSharingFreeAlignSpaceWidth(_listChildrenSize, _numberOfColumns);
        int[] _sumColumnWidthPixels_ = GetColumnWidths(_listChildrenSize, _numberOfColumns, parentPaddingR, _sharingColumnCount_);

        int _columnNumberWrap = _numberOfColumns;

        /*---Вычисление количества рядов---*/
        int _numberOfRows_ = (int)(count / _columnNumberWrap);
        if ((count % _columnNumberWrap) != 0)
            _numberOfRows_++;

        int _sharingRowCount_ = GetNumberOfRowsSharingFreeAlignSpaceHeight(_listChildrenSize, _numberOfRows_);
        int[] _sumRowHeightPixels_ = GetRowHeights(_listChildrenSize, _numberOfRows_, parentTop, _sharingRowCount_);
        /*-------------*/

        /*---Расстановка объектов в колонках и рядах---*/
        int childLeft = 0;
        int childTop = 0;
        int rowTop = 0;

        // The column and row counters are 1-based, so each array lookup subtracts 1.
        int _columnNumber_ = 1;
        int _rowNumber_ = 1;
        int _wrapColumnNumber = _numberOfColumns;
        // Place all child elements
        for (int i = 0; i < count; i++) {
            View child = super.getChildAt(i);
            int _currentColumnWidth_;
            int childX;

            if(child instanceof FlowLayout) {
                FlowLayout fl = ((FlowLayout)child);
                if(fl.getHorizontalAlignment() == HorizontalAlignmentTypes.Center)
                {
                    // For example, a column width of 300 and a child width of 50 give an offset of
                    // 150 - 25 = 125.
                    _currentColumnWidth_ = _sumColumnWidthPixels_[_columnNumber_ - 1];
                    //смещение
                    int getStartLeftObject = (int)(_currentColumnWidth_ / 2) - (int)(_listChildrenSize.get(i)._width / 2);
                    childX = childLeft + getStartLeftObject;
                }
                else if(fl.getHorizontalAlignment() == HorizontalAlignmentTypes.Right)
                {
                    _currentColumnWidth_ = _sumColumnWidthPixels_[_columnNumber_ - 1];
                    //смещение
                    int getStartLeftObject = _currentColumnWidth_ - (_listChildrenSize.get(i)._width);
                    childX = childLeft + getStartLeftObject;
                }
                else
                {
                    // A zero column width makes the advance below read the same column-width entry
                    // anyway.
                    childX = childLeft;
                    _currentColumnWidth_ = 0;
                }

                if(fl.getVerticalAlignment() == VerticalAlignmentTypes.Middle)
                {
                    // childTop equals rowTop here, so the offset is measured from the row top; a
                    // top-aligned child stays at rowTop.
                    int _currentRowHeight_ = _sumRowHeightPixels_[_rowNumber_ - 1];
                    int getTopStartRow = (int)(_currentRowHeight_ / 2) - (int)(_listChildrenSize.get(i)._height / 2);
                    childTop = childTop + getTopStartRow;

                }
                else if(fl.getVerticalAlignment() == VerticalAlignmentTypes.Bottom)
                {
                    int _currentRowHeight_ = _sumRowHeightPixels_[_rowNumber_ - 1];
                    int getTopStartRow = _currentRowHeight_ - (_listChildrenSize.get(i)._height);
                    childTop = childTop + getTopStartRow;
                }

            } else {
                childX = childLeft;
                _currentColumnWidth_ = 0;
            }
            // The size is looked up by child index i, so the list order must match the child order
            // from onMeasure.
            child.layout(childX, childTop, childX + _listChildrenSize.get(i)._width , childTop + _listChildrenSize.get(i)._height);
            if(_currentColumnWidth_ > 0)
                childLeft += _currentColumnWidth_;
            else
                childLeft += _sumColumnWidthPixels_[_columnNumber_ - 1];

            _columnNumber_++;
            // After the last column, the next row starts below the current row's height, back at
            // the left edge.
            if (_columnNumber_ > _wrapColumnNumber) {
                rowTop += _sumRowHeightPixels_[_rowNumber_ - 1];
                _rowNumber_++;
                _columnNumber_ = 1;
                childLeft = 0;
            }
            // Resetting childTop keeps a vertical offset from carrying over to the next child.
            childTop = rowTop;
        }


    }

    /**
     * Each centred or right-aligned child asks for the width the other columns' left-aligned
     * maxima leave free, split between the sharing columns, and each column keeps its widest
     * request. For example, with 2 columns, widths 100 (left), 50 (centre), 80 (left), 60 (centre)
     * and maxWidth 400, sum is [100, 0] and the sharing count is 1, so the centre children ask for
     * (400 - 100) / 1 = 300, giving [100, 300].
     */
    private int[] GetColumnWidths(ArrayList<CalcChildSize> listChildrenSize, int cols, int maxWidth, int sharingColumnCount) {
        int[] sum = GetSumColumnWidthNotSharingFreeAlignSpace(listChildrenSize, cols);
        // This array is indexed by column, so the column count must stay at or below 500.
        int[] columnWidth = new int[500];
        int columnNumber = 0;
        for(int i=0; i < listChildrenSize.size(); i++)
        {
            int width = listChildrenSize.get(i)._width;
            if(listChildrenSize.get(i)._hAlign == HorizontalAlignmentTypes.Center || listChildrenSize.get(i)._hAlign == HorizontalAlignmentTypes.Right) {
                // The divisor is at least 1 here, because this same child made the counting method
                // include its column.
                int calcWidth = (int)((maxWidth - GetSumColumnWidthNotSharingFreeAlignSpaceExceptIndex(sum, cols, columnNumber)) / sharingColumnCount);
                if(calcWidth > width)
                    width = calcWidth;
            }
            if(width > columnWidth[columnNumber])
                columnWidth[columnNumber] = width;
            columnNumber++;
            if(columnNumber % cols == 0)
                columnNumber = 0;
        }
        return  columnWidth;
    }

    /**
     * Per column, the widest of the children that are neither centred nor right-aligned.
     */
    private int[] GetSumColumnWidthNotSharingFreeAlignSpace(ArrayList<CalcChildSize> listChildrenSize, int cols) {
        int[] sum = new int[500];
        int columnNumber = 0;
        for(int i=0; i < listChildrenSize.size(); i++)
        {
            if(!(listChildrenSize.get(i)._hAlign == HorizontalAlignmentTypes.Center || listChildrenSize.get(i)._hAlign == HorizontalAlignmentTypes.Right))
                sum[columnNumber] = Math.max(sum[columnNumber], listChildrenSize.get(i)._width);
            columnNumber++;
            if(columnNumber % cols == 0)
                columnNumber = 0;
        }
        return sum;
    }

    /**
     * Adds up the left-aligned maxima of every column except exceptIndex, which is the width held
     * by the other columns.
     */
    private int GetSumColumnWidthNotSharingFreeAlignSpaceExceptIndex(int[] sum, int cols, int exceptIndex) {
        int result = 0;
        for(int i = 0; i < cols; i++)
            if(i != exceptIndex)
                result += sum[i];

        return result;
    }

    /**
     * The column index wraps with the modulo, so the list gathers distinct column indices and its
     * size is the count.
     */
    private int GetNumberOfColumnsSharingFreeAlignSpaceWidth(ArrayList<CalcChildSize> listChildrenSize, int cols) {
        int columnNumber = 0;
        ArrayList<Integer> list = new ArrayList<Integer>();
        for(int i=0; i < listChildrenSize.size(); i++)
        {
            if(listChildrenSize.get(i)._hAlign == HorizontalAlignmentTypes.Center || listChildrenSize.get(i)._hAlign == HorizontalAlignmentTypes.Right) {
                if (!list.contains(columnNumber)) {
                    list.add(columnNumber);
                }
            }
            columnNumber++;
            if(columnNumber % cols == 0)
                columnNumber = 0;
        }
        return list.size();
    }

    /**
     * The same scheme as the column widths, applied to rows: cols receives the row count and
     * maxWidth the height, while rows advance every _numberOfColumns children. For example, with 2
     * columns, heights 40, 30 (top) then 20 (middle), 50 (top) and a height of 500, sum is [70,
     * 50] and one row shares, so the middle child asks for 500 - 70 = 430, giving [40, 430].
     */
    private int[] GetRowHeights(ArrayList<CalcChildSize> listChildrenSize, int cols, int maxWidth, int sharingRowCount) {
        int[] sum = GetSumRowHeightNotSharingFreeAlignSpace(listChildrenSize, cols);
        int[] rowHeight = new int[500];
        int rowNumber = 0;
        for(int i=0; i < listChildrenSize.size(); i++)
        {
            int height = listChildrenSize.get(i)._height;
            if(listChildrenSize.get(i)._vAlign == VerticalAlignmentTypes.Middle || listChildrenSize.get(i)._vAlign == VerticalAlignmentTypes.Bottom) {
                int calcHeight = (int)((maxWidth - GetSumRowHeightNotSharingFreeAlignSpaceExceptIndex(sum, cols, rowNumber)) / sharingRowCount);
                if(calcHeight > height)
                    height = calcHeight;
            }
            if(height > rowHeight[rowNumber])
                rowHeight[rowNumber] = height;
            if((i + 1) % _numberOfColumns == 0)
                rowNumber++;
        }
        return  rowHeight;
    }

    /**
     * Per row, the sum of heights of children that are neither middle- nor
     * bottom-aligned.
     */
    private int[] GetSumRowHeightNotSharingFreeAlignSpace(ArrayList<CalcChildSize> listChildrenSize, int cols) {
        // A new row begins after every _numberOfColumns children, so the heights of all
        // top-aligned children in the row are added together.
        int[] sum = new int[500];
        int rowNumber = 0;
        for(int i=0; i < listChildrenSize.size(); i++)
        {
            if(!(listChildrenSize.get(i)._vAlign == VerticalAlignmentTypes.Middle || listChildrenSize.get(i)._vAlign == VerticalAlignmentTypes.Bottom))
                sum[rowNumber] += listChildrenSize.get(i)._height;
            if((i + 1) % _numberOfColumns == 0)
                rowNumber++;
        }
        return sum;
    }

    /**
     * Adds up the fixed heights of every row except exceptIndex.
     */
    private int GetSumRowHeightNotSharingFreeAlignSpaceExceptIndex(int[] sum, int cols, int exceptIndex) {
        int result = 0;
        for(int i = 0; i < cols; i++)
            if(i != exceptIndex)
                result += sum[i];

        return result;
    }

    /**
     * Counts the distinct rows that hold a middle- or bottom-aligned child; this count divides the
     * free height in GetRowHeights.
     */
    private int GetNumberOfRowsSharingFreeAlignSpaceHeight(ArrayList<CalcChildSize> listChildrenSize, int cols) {
        int rowNumber = 0;
        ArrayList<Integer> list = new ArrayList<Integer>();
        for(int i=0; i < listChildrenSize.size(); i++)
        {
            if(listChildrenSize.get(i)._vAlign == VerticalAlignmentTypes.Middle || listChildrenSize.get(i)._vAlign == VerticalAlignmentTypes.Bottom) {
                if (!list.contains(rowNumber)) {
                    list.add(rowNumber);
                }
            }
            if((i + 1) % _numberOfColumns == 0)
                rowNumber++;
        }
        return list.size();
    }

    // Children size
    ArrayList<CalcChildSize> _listChildrenSize;

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without their own layout params get wrap-content in both directions.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    int _numberOfColumns = 1;

    /**
     * The value is read at the next measure and layout; it must be at least 1, since it is used as
     * a modulo and division divisor.
     */
    public void setColumns(int intAt) {
        _numberOfColumns = intAt;
    }

    /**
     * Holds one FlowLayout child's preferred size and alignments, recorded by onMeasure in child
     * order and read by the layout helpers.
     */
    class CalcChildSize
    {
        int _width;
        int _height;
        // Alignment of the child layout
        VerticalAlignmentTypes _vAlign;
        HorizontalAlignmentTypes _hAlign;

        public CalcChildSize(int childWidth, int childHeight, VerticalAlignmentTypes vAlign, HorizontalAlignmentTypes hAlign)
        {
            _width = childWidth;
            _height = childHeight;
            _vAlign = vAlign;
            _hAlign = hAlign;
        }

    }
}
