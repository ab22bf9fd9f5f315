/*
 * Draws a grid of rows and columns straight onto a canvas, sizes each column from measured cell
 * contents, and turns touches into row press, checkbox toggle, tap and long-press events on the
 * owning G2ClassicGrid. setData stores the rows, requests remote images for image columns,
 * measures one screenful of rows at once and starts GetWidthTask to measure every row in the
 * background. onDraw asks the DataGridListener for scroll offsets, draws only the rows and columns
 * in view, and records each drawn row's y range so GetRowFromCoordinates can map a touch back to a
 * row. Image loads report back through onResourceLoaded and onResourceFailedToLoad, which store a
 * bitmap and redraw.
 */
package e.client.g2.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import e.client.R;
import e.client.common.IControlHelper;
import e.client.common.RiResourceLoadedCallback;
import e.client.g2.controls.G2ClassicGrid;
import e.client.g2.controls.G2ClassicGridColumn;
import e.client.g2.controls.G2ClassicGridRow;
import e.client.screen.RemoteImageUrlParser;
import e.client.screen.resources.remoteimage.RiResourceManager;
import e.client.util.Log;
import e.client.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ClassicGridDataView extends View implements RiResourceLoadedCallback
{

	private final static String TAG = "ClassicGridDataView";
	/**
	 * Supplies the authorization data and connection info sent with every image request in
	 * setData, so it must be set before setData is given rows with image columns.
	 */
	public IControlHelper Helper;
	private RiResourceManager _riResourceManager;
	private int ITEM_PADDING = 0;
	/**
	 * A value of 0 or less turns off text truncation in both drawRow and MeasureText.
	 */
	private int TEXT_MAX_LENGTH = 0;
	private float DEFAULT_FONTSIZE = 0;
	private float DEFAULT_HEADER_FONTSIZE = 0;
	private ArrayList<G2ClassicGridRow> _rows = null;
	/**
	 * One content width per column, padding excluded, indexed like the row's cells; every drawn
	 * column takes its width plus 2 * ITEM_PADDING.
	 */
	private List<Integer> _widthList = new ArrayList<Integer>();
	/**
	 * Content height of a row without padding; setData raises it to the tallest image column and
	 * nothing lowers it again.
	 */
	private int _lineHeight = 0;
	private Paint _selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint _pressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint _textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint _linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Field initializers run before init sets the text size, so these metrics belong to the
	 * paint's size at construction, not DEFAULT_FONTSIZE.
	 */
	private Paint.FontMetrics _textPaintFontMetrics = _textPaint.getFontMetrics();
	private int _textHeight;
	private Context _context;
	private DataGridListener _listener = null;
	private GetWidthTask _widthTask = null;
	// bitmaps
	private Bitmap _bitmapCheckboxChecked;
	private Bitmap _bitmapCheckboxUnChecked;
	// save start and end y position of the cells to affect click event
	private List<Integer> _yStartList = new ArrayList<Integer>();
	/**
	 * Entry i of both lists holds the top and bottom of the i-th row drawn in the last onDraw;
	 * drawData rebuilds both lists on every draw.
	 */
	private List<Integer> _yEndList = new ArrayList<Integer>();
	private boolean _showHeader;
	
	/**
	 * Display width, used as the target total width when a filler column is stretched.
	 */
	private int _maxWidth;
	/**
	 * _measureWidth and _measureHeight are the size reported by onMeasure; the width only grows
	 * after setData.
	 */
	private int _measureWidth;
	private int _measureHeight;
	/**
	 * Divided by the padded row height in GetRowFromCoordinates to count how many rows lie above
	 * the first drawn slot.
	 */
	public int ScrollYPosition;
	
	private int ROW_SELECTED_COLOR;
	private int ROW_PRESSED_COLOR;
	private int TEXT_COLOR;
	private int BORDER_COLOR;
	/**
	 * URLs whose image load failed; drawRow draws the placeholder for these when storage returns
	 * no bitmap.
	 */
	private List<String> _loadFailedSourcesList;
	private long _startClickTime;

	public G2ClassicGrid Grid;

	/**
	 * Measures every row off the UI thread after setData has measured the first screenful;
	 * _widthList entries are widened in place. setData waits for a running measure and cancels
	 * the task, so its result never reaches rows that another setData call has replaced.
	 */
	private class GetWidthTask extends AsyncTask<Void, Void, Integer>
	{

		@Override
		protected Integer doInBackground(final Void... params)
		{
			// Holds the view's monitor, the same lock as the synchronized setData, so a setData
			// call blocks until a running measure of all rows finishes.
			synchronized (ClassicGridDataView.this)
			{
				return calcWidth(0, _rows.size());
			}
		}

		/**
		 * Runs on the UI thread and acts only when the full measure is wider than the screenful
		 * measured in setData; the header is sent the widened list and the layout is redone.
		 */
		@Override
		protected void onPostExecute(final Integer result)
		{
			// update screen layout
			if (result > _measureWidth)
			{
				_measureWidth = result;
				// refresh the header with the new column widths
				if (_showHeader)
				{
					_listener.showHeader(_rows.get(0), _widthList);
				}
				requestLayout();
			}
		}
	}

	public ClassicGridDataView(final Context context) {
		super(context);
		init(context);
	}

	public ClassicGridDataView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ClassicGridDataView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The context must be an Activity, because the display size is read through its window
	 * manager.
	 */
	private void init(final Context context)
	{
		_loadFailedSourcesList = new ArrayList<String>();
		_context = context;
		_riResourceManager = new RiResourceManager();
		ITEM_PADDING = getResources().getDimensionPixelSize(
				                                                   R.dimen.datagridview_item_padding);
		DEFAULT_FONTSIZE = getResources().getDimension(
				R.dimen.datagridview_default_font_size);
		DEFAULT_HEADER_FONTSIZE = getResources().getDimension(
				R.dimen.datagridview_header_font_size);

		TEXT_MAX_LENGTH = getResources().getInteger(
				R.integer.datagridview_text_max_length);
		ROW_SELECTED_COLOR = getResources().getColor(R.color.gridRowSelected);
		ROW_PRESSED_COLOR = getResources().getColor(R.color.gridRowPressed);
		TEXT_COLOR = getResources().getColor(R.color.gridText);
		BORDER_COLOR = getResources().getColor(R.color.gridBorder);

		_selectedPaint.setColor(ROW_SELECTED_COLOR);
		_selectedPaint.setStyle(Paint.Style.FILL);

		_pressedPaint.setColor(ROW_PRESSED_COLOR);
		_pressedPaint.setStyle(Paint.Style.FILL);

		_textPaint.setColor(TEXT_COLOR);
		_textPaint.setStyle(Paint.Style.FILL);
		_textPaint.setTextSize(DEFAULT_FONTSIZE);
		// Used as the text offset inside a row in drawRow; it comes from the metrics captured at
		// construction.
		_textHeight = Math.round(Math.abs(_textPaintFontMetrics.bottom)
				- Math.abs(_textPaintFontMetrics.top)
				+ _textPaintFontMetrics.leading);

		_linePaint.setColor(BORDER_COLOR);
		_linePaint.setStyle(Paint.Style.STROKE);

		_bitmapCheckboxChecked = BitmapFactory.decodeResource(getResources(),
				R.drawable.checkbox_checked_24);
		_bitmapCheckboxUnChecked = BitmapFactory.decodeResource(getResources(),
				R.drawable.checkbox_unchecked_24);

		Rect bounds = new Rect();
		// Only the first four characters are measured, and the height of their glyph bounds is the
		// starting line height.
		_textPaint.getTextBounds("Measure height with this text", 0, 4, bounds);
		_lineHeight = bounds.height();

		// Set minimum row height
		int minHeight = getResources().getInteger(R.integer.datagridview_line_height);
		if(_lineHeight < minHeight)
		{
			_lineHeight = minHeight;
		}


		// The view starts out as large as the display until setData computes the real content
		// size.
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) _context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		_measureWidth = displayMetrics.widthPixels;
		_measureHeight = displayMetrics.heightPixels;
		_maxWidth = displayMetrics.widthPixels;

		_loadFailedSourcesList.clear();
	}

	/**
	 * DOWN records the time and presses the row under the finger. UP fires a long press if the
	 * finger was held longer than the system long-press timeout, for example 650 ms against 500
	 * ms, and a single tap otherwise. Returning true keeps the whole gesture coming to this view.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) 
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			_startClickTime = System.currentTimeMillis();
			OnPressDown(event.getY());
			break;
		case MotionEvent.ACTION_UP:
			if (System.currentTimeMillis() - _startClickTime > ViewConfiguration.getLongPressTimeout())
			{
				OnLongPress(event.getX(), event.getY());
			}
			else
			{
				OnSingleTap(event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			OnCancelPress(event.getY());
			break;
		}
		return true;
	}

	/**
	 * Clears every pressed flag and redraws only if some row was pressed.
	 */
	private void OnCancelPress(final float y) 
	{
		boolean invalidate = false;
		for (G2ClassicGridRow row : _rows) 
		{
			if (row.IsPressed)
			{
				row.IsPressed = false;
				invalidate = true;
			}
		}
		if (invalidate)
		{
			invalidate();
		}
	}

	/**
	 * Clears every pressed flag, then presses the row under y, and redraws only when a flag
	 * changed.
	 */
	private void OnPressDown(final float y) 
	{
		boolean invalidate = false;

		// Un-press all rows
		for (G2ClassicGridRow row : _rows)
		{
			if (row.IsPressed)
			{
				row.IsPressed = false;
				invalidate = true;
			}
		}


		// Press row to be pressed
		G2ClassicGridRow rowPressed = GetRowFromCoordinates(y); 

		if (rowPressed != null)
		{
			if(!rowPressed.IsPressed)
			{
				rowPressed.IsPressed = true;
				invalidate = true;
			}
		}

		if (invalidate) 
		{
			invalidate();
		}

	}

	/**
	 * A tap on a checkbox column toggles the row's selection. A tap on any other column clears all
	 * selections and fires the grid's double-click event for the row. A tap past the last column
	 * only clears pressed state and redraws.
	 */
	public void OnSingleTap(final float x, final float y) 
	{
		G2ClassicGridRow row = GetRowFromCoordinates(y);
		if (row == null) {
			return;
		}

		for (G2ClassicGridRow r : _rows)
		{
			r.IsPressed = false; // Need because press down can be over a row ex. 1 and  release over another row ex. 2
		}
		
		if (row != null)
		{
			G2ClassicGridColumn col = GetColFromCoordinates(x, row);
			if (col != null)
			{
				if (col.IsCheckbox)
				{
					// set selected
					row.IsSelected = !row.IsSelected;
				}
				else
				{
					//Unselected all other rows
					clearSelections();
					Grid.FireDoubleClickEvent(row);
				}
			}
		}

		invalidate();
	}

	public void OnLongPress(float x, float y) 
	{
		G2ClassicGridRow rowPressed = GetRowFromCoordinates(y);
		if (rowPressed != null) 
		{
			// Un-press row
			rowPressed.IsPressed = false;
			// Fire event
			Grid.FireLongPressEvent(rowPressed);
			// invalidate
			invalidate();
		}

	}

	private void clearSelections()
	{
		for (G2ClassicGridRow r : _rows)
		{
			r.IsSelected = false;
		}
	}

	/**
	 * Walks the cumulative padded widths, so a column owns the range from its left edge (excluded)
	 * to its right edge (included). With widths 100 and 50 and padding 5, column 0 covers (0,110]
	 * and column 1 covers (110,170]; x = 0 or any x past 170 gives null.
	 */
	private G2ClassicGridColumn GetColFromCoordinates(final float x,
			final G2ClassicGridRow row)
	{

		int currWidth = 0;
		int totalWidth = 0;
		for (int i = 0; i < row.Cells.size(); i++)
		{
			totalWidth += _widthList.get(i) + 2 * ITEM_PADDING;
			if (x > currWidth && x <= totalWidth)
			{
				return row.Columns.get(i);

			}
			currWidth = totalWidth;
		}
		return null;
	}

	/**
	 * Finds the drawn slot containing y, skips the header row, and adds the rows scrolled past.
	 * Example: header shown, slot 2, row height 40, ScrollYPosition 120 gives 120 / 40 = 3, so the
	 * index is 2 + 1 + 3 = 6. A y on a shared border matches the upper slot.
	 */
	public G2ClassicGridRow GetRowFromCoordinates(final float y)
	{
		for (int i = 0; i < _yStartList.size(); i++)
		{
			int start = _yStartList.get(i);
			int end = _yEndList.get(i);
			if (y >= start && y <= end)
			{
				int scrollRowCount = ScrollYPosition / (end - start);
				int index = _showHeader ? i + 1 : i;
				index = index + scrollRowCount;
				return _rows.get(index);
			}
		}
		return null;
	}

	/**
	 * Draws nothing until rows are set; a checked exception while drawing is printed, and the
	 * frame stops at the row where it happened.
	 */
	@Override
	protected void onDraw(final Canvas canvas)
	{

		super.onDraw(canvas);
		if (_rows != null && _rows.size() > 0)
		{
			try
			{
				drawData(canvas, _listener.getScrollPosX(),
						_listener.getScrollPosY());
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			catch (ExecutionException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * startLine snaps scrollY down to a row boundary, for example scrollY 130 with a padded row
	 * height of 40 gives 120, so rows are drawn at their content positions from the first one that
	 * is partly visible.
	 */
	private void drawData(final Canvas canvas, int scrollX, int scrollY)
			throws IOException, ExecutionException, InterruptedException
	{

		int lineH = _lineHeight + 2 * ITEM_PADDING;
		Pair<Integer, Integer> offset;
		if (scrollY < 0)
		{
			scrollY = 0;
		}
		int startLine = scrollY - scrollY % lineH;
		if (startLine < 0)
		{
			startLine = 0;
		}

		// offset.first is how far scrollX reaches into the first visible column and offset.second
		// is that column's index. Subtracting it puts startX on the column's left edge: widths 100
		// and 50 with padding 5 and scrollX 130 give (20, 1) and scrollX 110.
		offset = getOffsetX(scrollX);
		scrollX = scrollX - offset.first;
		if (scrollX < 0)
		{
			scrollX = 0;
		}

		int startRow = getStartRow(scrollY, lineH);

		int endRow = getEndRow(scrollY, lineH, startRow);

		_yStartList.clear();
		_yEndList.clear();

		for (int i = startRow; i < endRow; i++)
		{
			_yStartList.add(startLine);
			drawRow(canvas, _rows.get(i), scrollX, startLine, offset);
			startLine = startLine + _lineHeight + 2 * ITEM_PADDING;
			_yEndList.add(startLine);
		}
	}

	// Calculate the the offset of the scoll bar
	private Pair<Integer, Integer> getOffsetX(int x)
	{
		int tempWidth = 0;
		for (int i = 0; i < _widthList.size(); i++)
		{
			if (tempWidth + _widthList.get(i) + 2 * ITEM_PADDING > x)
			{
				return new Pair<Integer, Integer>(x - tempWidth, i);

			}
			else
			{
				if (tempWidth + _widthList.get(i) + 2 * ITEM_PADDING == x)
				{
					return new Pair<Integer, Integer>(0, i + 1);
				}
				tempWidth = tempWidth + _widthList.get(i) + 2 * ITEM_PADDING;
			}

		}
		return new Pair<Integer, Integer>(0, 0);
	}

	// Calculate the scrolled row index
	private int getStartRow(int y, int h)
	{
		int ret;
		if (y % h == 0)
		{
			ret = y / (h);
		}
		else
		{
			if (y < h)
			{
				ret = (y / (h)) - 1;
			}
			else
			{
				ret = y / (h);
			}
		}
		if (ret < 0)
		{
			ret = 0;
		}
		return _showHeader ? ret + 1 : ret;
	}

	// Calculate the scrolled area bottom row index
	private int getEndRow(int y, int h, int start)
	{
		int ret;
		int parentHeight = ((View) (this.getParent())).getHeight();
		if (parentHeight % h == 0)
		{
			ret = start + parentHeight / h + 1;
		}
		else
		{
			ret = start + parentHeight / h + 2;
		}
		if (ret > _rows.size())
		{
			ret = _rows.size();
		}
		return ret;
	}

	// Draw the row
	private void drawRow(final Canvas canvas, final G2ClassicGridRow row,
			int scrollX, final int y, final Pair<Integer, Integer> offset)
			throws IOException, ExecutionException, InterruptedException
	{
		String val = null;
		G2ClassicGridColumn column = null;

		// update start x
		int startX = scrollX;

		// set column index
		int startCellIndex = offset.second;

		boolean checkColumnInScreen;

		// Draw the cells that are visible on screen
		while (startCellIndex < row.Cells.size())
		{

			// scrollX + offset.first restores the original horizontal scroll, so the test uses
			// real content coordinates.
			checkColumnInScreen = checkColumnInScreen(startX, scrollX
					+ offset.first, startCellIndex);

			if (!checkColumnInScreen)
			{
				break;
			}


			val = row.Cells.get(startCellIndex).trim();
			column = row.Columns.get(startCellIndex);
			// If all columns together are already wider than the screen, the rest of this row is
			// not drawn; otherwise the filler is stretched to fill the screen.
			if (column.IsFiller)
			{
				int width = Util.sum(_widthList);
				if (_maxWidth < width)
				{
					return;
				}
				setFillerWidth();
			}

			// Only one background is filled, in this order: selected, then pressed, then the row
			// style color. The border is always drawn.
			if (row.IsSelected)
			{
				canvas.drawRect(startX, y,
						startX + _widthList.get(startCellIndex) + 2
								* ITEM_PADDING,
						y + _lineHeight + 2 * ITEM_PADDING, _selectedPaint);
			}

			else if (row.IsPressed)
			{
				canvas.drawRect(startX, y,
						startX + _widthList.get(startCellIndex) + 2
								* ITEM_PADDING,
						y + _lineHeight + 2 * ITEM_PADDING, _pressedPaint);
			}

			else if(row.Style != null && row.Style.BackgroundColor != 0 )
			{
				Paint backgroundPainter = new Paint();
				backgroundPainter.setColor(row.Style.BackgroundColor);
				canvas.drawRect(startX, y,
					startX + _widthList.get(startCellIndex) + 2
								* ITEM_PADDING,
					y + _lineHeight + 2 * ITEM_PADDING, backgroundPainter);
			}

			// Draw cell border
			canvas.drawRect(startX, y,
					startX + _widthList.get(startCellIndex) + 2 * ITEM_PADDING,
					y + _lineHeight + 2 * ITEM_PADDING, _linePaint);

			// Draw content

			if (startCellIndex == 0 && column.IsCheckbox)
			{
				Paint imagePaint = new Paint();
				if (row.IsSelected)
				{
					int bitmapX = Math.max(
							0,
							(_widthList.get(startCellIndex) - _bitmapCheckboxChecked
									.getWidth()) / 2);
					int bitmapY = Math.max(0, (_lineHeight + 2 * ITEM_PADDING
							- _bitmapCheckboxChecked.getHeight()) / 2);
					canvas.drawBitmap(_bitmapCheckboxChecked, startX + bitmapX
							+ ITEM_PADDING, y + bitmapY, imagePaint);
				}
				else
				{
					int bitmapX = Math
							.max(0,
									(_widthList.get(startCellIndex) - _bitmapCheckboxUnChecked
											.getWidth()) / 2);
					int bitmapY = Math.max(0, (_lineHeight + 2 * ITEM_PADDING
							- _bitmapCheckboxUnChecked.getHeight()) / 2);
					canvas.drawBitmap(_bitmapCheckboxUnChecked, startX + bitmapX
							+ ITEM_PADDING, y + bitmapY, imagePaint);
				}
			}
			else if (column.IsImage)
			{
				// Uses the same dp-to-px conversion as setData, so the URL matches the key the
				// loaded bitmap is stored under.
				String url = RemoteImageUrlParser.ConvertDpToPx(val, column.Width, column.Height);

				Bitmap bmp = _riResourceManager.getResourceFromStorage(url);
				if (bmp != null)
				{
					Paint imagePaint = new Paint();
					int bitmapY = Math.max(0, (_lineHeight + 2 * ITEM_PADDING
							- bmp.getHeight()) / 2);
					canvas.drawBitmap(bmp, startX + ITEM_PADDING,
							y + bitmapY, imagePaint);
				}
				else 
				{
					if (_loadFailedSourcesList.size() > 0 && _loadFailedSourcesList.contains(url))
					{
						Log.e(TAG, "The resource "+url+" failed to load.");
						BitmapDrawable bd = (BitmapDrawable) _context
								.getResources().getDrawable(
										R.drawable.extend__res_nocamera_m);
						if (bd != null)
						{
							Paint imagePaint = new Paint();
							int bitmapY = Math.max(0, (_lineHeight
									+ 2 * ITEM_PADDING - bd.getBitmap()
									.getHeight()) / 2);
							canvas.drawBitmap(bd.getBitmap(), startX + ITEM_PADDING, y
									+ bitmapY, imagePaint);
						}
						else
						{
							Log.e(TAG,
									"The image resource nocamera could not be found.");
						}
					}
				}
			}
			else if (column.Type != null
					&& column.Type.equals("System.Boolean"))
			{
				// if type is bit draw image of check or uncheckbox depending on
				// value.
				Paint imagePaint = new Paint();
				// Treats "true" in any letter case, or "1", as checked.
				if (val.toLowerCase().equals("true") || val.equals("1"))
				{
					int bitmapX = Math
							.max(0,
									(_widthList.get(startCellIndex) - _bitmapCheckboxChecked
											.getWidth()) / 2);
					int bitmapY = Math.max(0, (_lineHeight + 2 * ITEM_PADDING
							- _bitmapCheckboxChecked.getHeight()) / 2);
					canvas.drawBitmap(_bitmapCheckboxChecked, startX + bitmapX
							+ ITEM_PADDING, y + bitmapY, imagePaint);
				}
				else
				{ 
					int bitmapX = Math
							.max(0,
									(_widthList.get(startCellIndex) - _bitmapCheckboxUnChecked
											.getWidth()) / 2);
					int bitmapY = Math.max(0, (_lineHeight + 2 * ITEM_PADDING
							- _bitmapCheckboxUnChecked.getHeight()) / 2);
					canvas.drawBitmap(_bitmapCheckboxUnChecked, startX + bitmapX
							+ ITEM_PADDING, y + bitmapY, imagePaint);
				}
			}
			else if (!val.isEmpty())
			{
				// Keeps TEXT_MAX_LENGTH - 3 characters plus "...", so with a limit of 20 a
				// 25-character value becomes 17 characters plus "...", 20 in all.
				if (TEXT_MAX_LENGTH > 0 && val.length() > TEXT_MAX_LENGTH)
				{
					val = val.substring(0, TEXT_MAX_LENGTH - 3) + "...";
				}
				// _textPaint is shared by all cells, so the color is set again for every cell.
				if (row.Style != null && row.Style.ForeColor != 0)
				{
					_textPaint.setColor(row.Style.ForeColor);	
				}
				else
				{
					_textPaint.setColor(TEXT_COLOR);
				}

				int bitmapY = Math.max(0, (_lineHeight + _textHeight) / 2);

				//right align if column is "System.Double" or "System.Int32" 
				int bitmapX = 0;
				// Numeric types are right-aligned by moving the text left by its measured width
				// inside the column.
				if(column.Type.equals("System.Double") || 
					column.Type.equals("System.Int32"))
				{
					bitmapX = _widthList.get(startCellIndex) - Math.round(_textPaint.measureText(val));
				}
				canvas.drawText(val, startX + bitmapX + ITEM_PADDING, y + bitmapY
						+ ITEM_PADDING + ITEM_PADDING, _textPaint);

			}
			else if (row.Style != null && row.Style.Image != null && val.isEmpty() && !column.IsFiller && !column.IsCheckbox )
			{
				Paint imagePaint = new Paint();
				Bitmap image = row.Style.Image.getBitmap();
				int bitmapX = Math.max(0,
								(_widthList.get(startCellIndex) - image.getWidth()) / 2);
				int bitmapY = Math.max(0,
								(_lineHeight  - image.getHeight()) / 2);
				canvas.drawBitmap(image, startX + bitmapX + ITEM_PADDING, y + bitmapY, imagePaint);

			}
			// Moves to the next column's left edge, padding included.
			startX = startX + _widthList.get(startCellIndex) + 2 * ITEM_PADDING;

			startCellIndex++;
		}
	}

	/**
	 * Takes the last column as the filler and gives it the screen width left after the other
	 * columns, counting each as width + 2 * padding + 36. Example: screen 1080, widths 200 and
	 * 300, padding 8: sum = 252 + 352 = 604, so the filler becomes 476. If the others already fill
	 * the screen, the filler keeps its width.
	 */
	private void setFillerWidth() {
		if (_widthList == null || _widthList.size() == 0)
			return;
		int sum = 0;
		for (int i = 0; i < _widthList.size() - 1; i++)
			sum += _widthList.get(i) + (2 * ITEM_PADDING) + 36;
		
		if (_maxWidth > sum)
			_widthList.set(_widthList.size() - 1, _maxWidth - sum);
	}
	
	/**
	 * Reads the display width on each call; the column counts as on screen when its left edge lies
	 * left of the screen's right edge, whether it fits fully or only partly.
	 */
	private boolean checkColumnInScreen(final int startX, final int scroll,
			final int cellIndex)
	{

		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) _context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;

		// In current screen
		if (startX + _widthList.get(cellIndex) + 2 * ITEM_PADDING <= scroll
				+ screenWidth)
		{
			return true;
		}
		// not in current screen
		return startX < scroll + screenWidth;

	}

	/**
	 * Sets _maxWidth to the current display width, for example after a rotation.
	 */
	private void updateScreenWidth() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) _context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		_maxWidth = displayMetrics.widthPixels;
	}
	
	// calculate the width of dataGridView
	private int calcWidth(int start, int end) 
	{

		if (_rows != null && _rows.size() > 0) 
		{
			boolean showHeader = false;

			for (int i = start; i < end; i++) 
			{
				G2ClassicGridRow row = _rows.get(i);

				if (!showHeader) 
				{
					for (int j = 0; j < row.Cells.size(); j++) 
					{
						String val = row.Cells.get(j).trim();
						// measure with the header font size
						Paint tp = new Paint(Paint.ANTI_ALIAS_FLAG);
						tp.setTextSize(DEFAULT_HEADER_FONTSIZE);
						int measureText = MeasureText(val,tp);
						if (_widthList.get(j) < measureText)
						{
							_widthList.set(j, measureText);
						}
					}
					showHeader = true;
				}

				for (int j = 0; j < row.Cells.size(); j++) 
				{
					String val = row.Cells.get(j).trim();
					G2ClassicGridColumn column = row.Columns.get(j);
					if (column.IsFiller)
					{
						setFillerWidth();
						continue;
					}

					int measureText;
					// if column is checkbox use 32 dp width
					if (column.IsCheckbox)
					{
						// Checkbox columns take 32 dp, image columns their own dp width, and empty
						// styled cells their style image width but at least 32 dp.
						measureText = Util.dpToPx(32);
					}
					else if (column.IsImage)
					{
						measureText = Util.dpToPx(column.Width);

					}
					else if(row.Style != null && row.Style.Image != null && val.isEmpty()){
						int tempWidth = row.Style.ImageMaxWidth;
						if (tempWidth < 32)
							tempWidth = 32;
						measureText = Util.dpToPx(tempWidth); 
					}
					else
					{
						measureText = MeasureText(val,_textPaint);

					}

					if (_widthList.get(j) < measureText) 
					{
						_widthList.set(j, measureText);
					}
				}
			}
			int width = 0;
			for (Integer w : _widthList) {
				width += w + 2 * ITEM_PADDING;
			}

			return width;
		}
		return 0;
	}

	/**
	 * Returns 0 for null or empty text. With a limit of 20, a 23-character string is measured
	 * whole and a 24-character one as its first 20 characters plus "...".
	 */
	public int MeasureText(String text, Paint tp) {
		if (!TextUtils.isEmpty(text)) {
			if (TEXT_MAX_LENGTH > 0 && text.length() > TEXT_MAX_LENGTH + 3)
				text = text.substring(0, TEXT_MAX_LENGTH) + "...";
			float length = tp.measureText(text);
			return (int) length;
		} else
			return 0;
	}

	/**
	 * The size given by the parent is overridden: the view reports the stored content size, with a
	 * width no smaller than its current width.
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec)
	{

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (_measureWidth < getWidth())
		{
			_measureWidth = getWidth();
		}
		setMeasuredDimension(_measureWidth, _measureHeight);
	}

	/**
	 * Synchronized with GetWidthTask's measure, so new rows are not swapped in while a background
	 * measure is running. cancel(false) does not interrupt the old task; it only keeps
	 * onPostExecute from running.
	 */
	public synchronized void setData(final ArrayList<G2ClassicGridRow> rows,
			final boolean showHeader, final DataGridListener listener) 
	{
		if (_widthTask != null)
		{
			_widthTask.cancel(false);
		}
		_rows = rows;
		_showHeader = showHeader;
		_listener = listener;

		if (_rows != null && _rows.size() > 0)
		{

			for (int i = 0; i < _rows.size(); i++)
			{
				G2ClassicGridRow row = _rows.get(i);
				for(int j = 0; j < row.Columns.size(); j++)
				{
					G2ClassicGridColumn col = row.Columns.get(j);
					// Header rows are skipped. Each image cell raises the line height to its pixel
					// height and queues a remote request with this view as the callback.
					if (col.IsImage && !row.IsHeader)
					{
						int h = Util.dpToPx(col.Height);
						if(h != 0 && _lineHeight < h){
							_lineHeight = h;
						}
						
						String url = RemoteImageUrlParser.ConvertDpToPx(row.Cells.get(j), col.Width, col.Height);
						_riResourceManager.requestResource(this, //callback
								url,
								Helper.getAuthorizeData(),
								Helper.getConnectionInfo());
					}
				}
			}

			// Reset to zeros, one per cell of row 0, so calcWidth starts from empty widths.
			_widthList.clear();
			for (int j = 0; j < _rows.get(0).Cells.size(); j++)
			{
				_widthList.add(0);
			}
			// Full content height: padded row height times every row, header included.
			_measureHeight = (_lineHeight + (2 * ITEM_PADDING)) * _rows.size();
			int parentHeight = getHeight();
			if(parentHeight == 0){
				parentHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
			}
			// measure the visible rows first, the remaining rows are measured in the background
			_measureWidth = calcWidth(0, Math.min(parentHeight / (_lineHeight + (2 * ITEM_PADDING)), _rows.size()));

			if (showHeader) {
				// The header gets row 0 and the live _widthList, which the background measure
				// widens later.
				listener.showHeader(_rows.get(0), _widthList);
			} else {
				listener.hideHeader();
			}
			invalidate();
			// A new task is needed for each call, because an AsyncTask can run only once.
			_widthTask = new GetWidthTask();
			_widthTask.execute();
		}
	}

	/**
	 * Stores the bitmap under its URL, where drawRow looks it up on the next draw.
	 */
	@Override
	public void onResourceLoaded(final Bitmap resource, final String sourceUrl)
	{
		_riResourceManager.putToStorage(sourceUrl, resource);
		invalidate();
	}
	
	/**
	 * Stores the placeholder bitmap under the failed URL and records the URL, then redraws so the
	 * cell shows the placeholder.
	 */
	@Override
	public void onResourceFailedToLoad(final String requestedUrl) {
		Log.e(TAG, "The resource "+requestedUrl+" failed to load.");
		BitmapDrawable bd = (BitmapDrawable) _context.getResources().getDrawable(
				R.drawable.extend__res_nocamera_m);
		
		if(bd!=null){
			_riResourceManager.putToStorage(requestedUrl, bd.getBitmap());
			_loadFailedSourcesList.add(requestedUrl);
			invalidate();
		} else {
			Log.e(TAG, "The image resource nocamera could not be found.");
		}
	}

	/**
	 * Returns the list passed to setData, so changes to it affect what is drawn.
	 */
	public List<G2ClassicGridRow> getRows() {
		return _rows;
	}
}
