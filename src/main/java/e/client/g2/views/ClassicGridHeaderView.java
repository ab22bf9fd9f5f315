/*
 * Draws one header row for a classic grid as a strip of filled, bordered cells, each as wide as
 * its entry in the width list plus padding on both sides, with the header text at the left.
 * setData supplies the header and widths and fixes the measured width, while init fixes the height
 * from the text size and a configured minimum line height. Touches are consumed and can be mapped
 * to a column by their x position. A filler column is left out when the widths together exceed the
 * screen width.
 */
package e.client.g2.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import e.client.R;
import e.client.g2.controls.G2ClassicGridColumn;
import e.client.g2.controls.G2ClassicGridRow;
import e.client.util.Util;

import java.util.List;

public class ClassicGridHeaderView extends View {

    public int ScrollXPosition;
    private Context _context;
    private ClassicGridDataView mGridView = null;

    private G2ClassicGridRow mHeader = null;
    private List<Integer> widthList = null;
    private int ITEM_PADDING = 0;

    private float DEFAULT_FONTSIZE = 0;
    private int _lineHeight = 0;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint.FontMetrics fm = textPaint.getFontMetrics();
    private int measureWidth;
    private int measureHeight;
    private int _maxWidth;
    private int TEXT_COLOR;
    private int BORDER_COLOR;
    private int BACKGROUND_COLOR;


    public ClassicGridHeaderView(Context context) {
        super(context);
        init(context, null);
    }

    public ClassicGridHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ClassicGridHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The stored width is the sum of every width plus padding on both sides of each cell, e.g.
     * widths 100 and 50 with padding 5 give 170.
     */
    public void setData(G2ClassicGridRow header, List<Integer>listWidth) {
        mHeader = header;
        widthList = listWidth;
        int measureWidth= 0;
        for(int width : listWidth) {
          measureWidth = measureWidth + (ITEM_PADDING*2) + width;
        }
        this.measureWidth = measureWidth;
        invalidate();
    }

    private void init(Context context, AttributeSet attrs) {
        _context = context;
        ITEM_PADDING = getResources().getDimensionPixelSize(R.dimen.datagridview_item_padding);
        DEFAULT_FONTSIZE = getResources().getDimension(R.dimen.datagridview_header_font_size);
        TEXT_COLOR = getResources().getColor(R.color.gridHeaderText);
        BORDER_COLOR = getResources().getColor(R.color.gridHeaderBorder);
        BACKGROUND_COLOR = getResources().getColor(R.color.gridHeaderBackground);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(DEFAULT_FONTSIZE);
        fillPaint.setColor(BACKGROUND_COLOR);
        fillPaint.setStyle(Paint.Style.FILL);

        linePaint.setColor(BORDER_COLOR);
        linePaint.setStyle(Paint.Style.STROKE);

        Rect bounds = new Rect();
        // Only the first four characters are measured; the line height is that text height or the
        // configured line height, whichever is larger, and the view height adds padding above and
        // below.
        textPaint.getTextBounds("Measures the height for this text", 0, 4, bounds);
        int heightLine = bounds.height();

        _lineHeight = heightLine;
        int confLineHeight = getResources().getInteger(R.integer.datagridview_line_height);
        if (_lineHeight<confLineHeight)
            _lineHeight = confLineHeight;
        measureHeight = _lineHeight + ITEM_PADDING*2;

        updateScreenWidth();
    }
    private void updateScreenWidth() {
        // The context must be an Activity or the cast fails; the screen width found here is the
        // limit checked for filler columns.
        Display display = ((Activity) _context).getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        _maxWidth = metrics.widthPixels;
    }

    /**
     * Every touch event is consumed, and only the release is passed on as a tap, which does
     * nothing in this class.
     */
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP) {
            OnSingleTap(e.getX(), e.getY());
        }
        return true;
    }
    public void OnSingleTap(float x, float y) {

    }
    /**
     * Only x is used. Each cell covers a range that is open on the left and closed on the right,
     * so with widths 100 and 50 and padding 5 the first column covers (0, 110] and the second
     * (110, 170]. An x of 0, or beyond the last cell, returns null. setData must have run first,
     * and Columns needs an entry for each cell.
     */
    public G2ClassicGridColumn GetColumnFromCoordinates(float x, float y) {
        int startX = 0;
        for (int i=0;i<mHeader.Cells.size();i++) {
            int cellWith = widthList.get(i)+(ITEM_PADDING * 2);
            Rect rc = new Rect();
            rc.left = (startX);
            rc.right = (startX + cellWith);

            if (x>rc.left && x<=rc.right) {
                G2ClassicGridColumn column = mHeader.Columns.get(i);
                invalidate();
                return column;
            }
            startX = startX + cellWith;
        }
        return null;
    }
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int startX = 0, startY = 0;
        // Nothing is drawn until the header has cells and a width for each one.
        if (mHeader != null && mHeader.Cells.size() > 0 && widthList != null && mHeader.Cells.size() == widthList.size()) {
            drawHeader(canvas, startX, startY);
        }
    }

    private void drawHeader(Canvas canvas, int startX, int startY) {
        int gridColumnWidth = 0;
        for(int i = 0; i < mHeader.Cells.size(); i++) {
            String cell = mHeader.Cells.get(i);
            String text = cell;
            // A filler column is skipped without advancing startX when the summed widths exceed
            // the screen width.
            if(mHeader.Columns.get(i).IsFiller) {
                gridColumnWidth = Util.sum(widthList);
                if(_maxWidth < gridColumnWidth) {
                    continue;
                }
            }
            // The fill is drawn first and then the border on the same rectangle, so the border
            // stays visible.
            canvas.drawRect(startX, startY, startX + (widthList.get(i)) + ITEM_PADDING*2, startY + _lineHeight + ITEM_PADDING*2, fillPaint);
            canvas.drawRect(startX, startY, startX + (widthList.get(i)) + ITEM_PADDING*2, startY + _lineHeight + ITEM_PADDING*2, linePaint);
            if(!TextUtils.isEmpty(cell)) {
                // The baseline sits at the font's ascent share of the line height, e.g. a top of
                // -10 and a bottom of 3 with a 26 px line put it 20 px down.
                canvas.drawText(text, startX + ITEM_PADDING, startY + (Math.abs(fm.top) * _lineHeight / (fm.bottom - fm.top) ), textPaint);
            }
            startX = startX + (widthList.get(i)) + ITEM_PADDING*2;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size is always the values fixed by setData and init, whatever the parent
        // asks for.
        setMeasuredDimension(measureWidth, measureHeight);
    }
    public void setGridView(ClassicGridDataView mDataView) {
        mGridView = mDataView;
    }
}
