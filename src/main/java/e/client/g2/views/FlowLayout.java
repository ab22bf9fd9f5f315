/*
 * Arranges child controls in a grid with a set number of columns, filling each row left to right,
 * and sizes every column and row between the minimum and preferred sizes its controls report.
 * UpdateGrid runs lazily through ValidateGrid whenever updategrid is set. It groups the controls
 * into column and row CalcSize accumulators and totals their sizes plus margins and padding.
 * onMeasure then shrinks columns and rows toward their minimums to fit the offered space and
 * measures each child at its cell size, and onLayout places the children cell by cell using those
 * same sizes and the alignment settings.
 */
package e.client.g2.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import e.client.common.HorizontalAlignmentTypes;
import e.client.common.IControl;
import e.client.common.VerticalAlignmentTypes;
import e.client.g2.common.AFlowControl;
import e.client.util.Log;

import java.util.ArrayList;

public class FlowLayout extends ViewGroup {

	/**
	 * Controls in insertion order; the control at position i goes to row i / ncols and column i %
	 * ncols.
	 */
	public ArrayList<IControl> Controls;

	/**
	 * Per-column and per-row size accumulators rebuilt by UpdateGrid; onMeasure sets their current
	 * sizes and onLayout reads them back.
	 */
	ArrayList<CalcSize> _columns = new ArrayList<CalcSize>();
	ArrayList<CalcSize> _rows = new ArrayList<CalcSize>();




	/**
	 * The column count is 2 unless setColumns changes it; nrows is derived in UpdateGrid as
	 * ceil(children / ncols), so 5 children in 2 columns give 3 rows.
	 */
	int ncols = 0;
	int nrows = 0;

	int hmargin = 0;
	int vmargin = 0;

	int hpad = 0;
	int vpad = 0;

	/**
	 * Fixed space outside the cells, recomputed by UpdateGrid: a margin on both sides plus one pad
	 * between each pair of neighbours.
	 */
	int hspaceing = 0;
	int vspaceing = 0;

	int prefWidth = 0;
	int prefHeight = 0;

	int minWidth = 0;
	int minHeight = 0;

	int cwidth = 0;
	int cheight = 0;
	
	/**
	 * Content size left after AdjustWidth and AdjustHeight in the last onMeasure; onLayout
	 * compares it with the space it is given to work out alignment offsets.
	 */
	int adjustedWidth = 0;
	int adjustedHeight = 0;

	boolean center = false;

	HorizontalAlignmentTypes hAlignment = HorizontalAlignmentTypes.None;
	VerticalAlignmentTypes vAlignment = VerticalAlignmentTypes.None;

	public FlowLayout(Context context) {
		super(context);

		Controls = new ArrayList<IControl>();

		ncols = 2;

		updategrid = true;

	}

	/**
	 * The minimum and preferred getters rebuild the grid first if it is stale, then add the
	 * margins and padding to the summed cell sizes.
	 */
	public int GetMinHeight() {
		ValidateGrid();
		return minHeight + vspaceing;
	}

	public int GetMinWidth() {
		ValidateGrid();
		return minWidth + hspaceing;
	}

	/**
	 * Accumulates one column or row: min and preferred are the largest values among its controls,
	 * and current is the size chosen while measuring, cached as an EXACTLY measure spec for the
	 * children.
	 */
	class CalcSize {
		int _prefered;
		int _min;
		int _current;
		int _currentMeasureSpec = 0;
		ArrayList<AFlowControl> Views = new ArrayList<AFlowControl>();

		public ArrayList<AFlowControl> getViews() {
			return Views;
		}

		public int getMin() {
			return _min;
		}

		public int getPrefered() {
			return _prefered;
		}

		public int getCurrent() {
			return _current;
		}

		public int getCurrentMeasureSpec() {
			return _currentMeasureSpec;
		}

		/**
		 * The spec is rebuilt only when the value changes, so it always matches _current.
		 */
		public void setCurrent(int value) {
			if (_current != value) {
				_current = value;
				_currentMeasureSpec = MeasureSpec.makeMeasureSpec(value,
						MeasureSpec.EXACTLY);
			}
		}

		public void setMin(int min) {
			_min = min;
		}

		public void setPrefered(int prefered) {
			_prefered = prefered;

		}

		/**
		 * Raises min and preferred to the largest values seen and keeps preferred at least min;
		 * for example, controls (min 40, pref 30) and (min 10, pref 35) leave min 40 and pref 40.
		 */
		public void addView(AFlowControl view, int min, int prefered) {

			if (_min < min) {
				_min = min;
			}

			if (_prefered < prefered) {
				_prefered = prefered;
			}

			if (_prefered < min) {
				_prefered = min;
			}

			// Current takes this control's own preferred value, not the running maximum;
			// AdjustWidth and AdjustHeight reset it to the column or row preferred value before
			// use.
			setCurrent(prefered);
			Views.add(view);
		}

		public int GetMissing() {
			return _prefered - _current;
		}

		public CalcSize() {

		}
	}

	public int GetPreferedHeight() {
		ValidateGrid();
		return prefHeight + vspaceing;
	}

	public int GetPreferedWidth() {
		ValidateGrid();
		return prefWidth + hspaceing;

	}

	/**
	 * Adds the control to both Controls and the view children, so that UpdateGrid's child count
	 * and the Controls indexes line up, and marks the grid stale.
	 */
	public void AddControl(AFlowControl control) {
		Controls.add(control);
		super.addView(control.getView());
		updategrid = true;
	}

	/**
	 * Rebuilds the grid at once, even when it is not stale.
	 */
	public void Redraw() {
		UpdateGrid();
	}

	@Override
	public boolean isLayoutRequested() {
		return super.isLayoutRequested();
	}

	boolean updategrid = true;

	/**
	 * Takes the whole offered size whatever the spec mode, fits the grid into it less the spacing,
	 * then measures every child at exactly its column width and row height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		ValidateGrid();

		int adjustedWidth = width - hspaceing;

		int adjustedHeight = height- vspaceing;

		this.adjustedWidth = AdjustWidth(adjustedWidth);

		this.adjustedHeight = AdjustHeight(adjustedHeight);

		for (CalcSize row : _rows) {
			for (int x = 0; x < row.getViews().size(); x++) {
				// The column index is the child's position within its row, matching how UpdateGrid
				// filled the rows.
				int currxMeasureSpec = _columns.get(x).getCurrentMeasureSpec();
				int currentMeasureSpec = row.getCurrentMeasureSpec();
				View v = row.getViews().get(x).getView();
				// A nested scroll layout receives the local height less spacing, not the adjusted
				// content height.
				if (v instanceof FlowLayoutScroll) {
					((FlowLayoutScroll)v).setAvailableScreenHeight(adjustedHeight);
				}
				v.measure(currxMeasureSpec, currentMeasureSpec);

			}
		}
		setMeasuredDimension(width, height);

	}

	/**
	 * The flag is set by the constructor, AddControl and setColumns; the margin and pad setters do
	 * not set it, so new margin or pad values enter hspaceing and vspaceing only at the next
	 * rebuild.
	 */
	private void ValidateGrid() {
		if (updategrid)
			UpdateGrid();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		ValidateGrid();
		Log.d("FlowLayout", "Updating layout");

		// This is the space actually given, less spacing; its gap to the content size from
		// onMeasure is what the alignment offsets share out.
		int tempadjustedWidth = right - left - hspaceing;

		int tempadjustedHeight = bottom - top - vspaceing;

		int y = vmargin;
		int x = hmargin;

		// Example: 300 wide with hspaceing 20 and adjusted content 200 gives tempadjustedWidth
		// 280, so centering adds 40 to x and Right alignment adds 80.
		if (center) {
			y += (tempadjustedHeight - adjustedHeight) / 2;
			x += (tempadjustedWidth - adjustedWidth) / 2;

		} else {

			if (hAlignment == HorizontalAlignmentTypes.Center) {
				x += ((tempadjustedWidth - adjustedWidth) / 2);
			} else if (hAlignment == HorizontalAlignmentTypes.Right) {
				x += (tempadjustedWidth - adjustedWidth);
			}

			if (vAlignment == VerticalAlignmentTypes.Middle) {
				y += ((tempadjustedHeight - adjustedHeight) / 2);
			} else if (vAlignment == VerticalAlignmentTypes.Bottom) {
				y += (tempadjustedHeight - adjustedHeight);
			}
		}

		// Walks rows top to bottom and cells left to right, advancing x by each column's current
		// width plus hpad and y by each row's height plus vpad.
		for (CalcSize row : _rows) {
			int startx = x;
			for (int ctrl = 0; ctrl < row.getViews().size(); ctrl++) {

				int currx = _columns.get(ctrl).getCurrent();
				int curry = row.getCurrent();

				AFlowControl control = row.getViews().get(ctrl);
				View view = control.getView();

				int drawX = x;
				int drawY = y;

				int maxwidth = currx;
				int maxheight = curry;

				// In center mode a control narrower than its column gets its preferred width (at
				// least its minimum) and is centered within the column.
				if (center) {
					int preferedWidth = control.GetPreferedWidth();
					int minwidth = control.GetMinWidth();
					if (preferedWidth <= minwidth) {
						preferedWidth = minwidth;
					}

					if (preferedWidth < maxwidth) {
						maxwidth = preferedWidth;
					}

					int offx = (_columns.get(ctrl).getCurrent() - preferedWidth) / 2;

					if (offx > 0) {
						drawX += offx;
					}
				}

				// Every control is capped at its preferred height (at least its minimum) and
				// centered vertically in its row; a row 50 high with a control preferring 30 gives
				// offy 10 and height 30.
				int preferedHeight = control.GetPreferedHeight();
				int minheight = control.GetMinHeight();

				if (preferedHeight <= minheight) {
					preferedHeight = minheight;
				}

				if (preferedHeight < maxheight) {
					maxheight = preferedHeight;
				}

				int offy = (row.getCurrent() - preferedHeight) / 2;

				if (offy > 0) {
					drawY += offy;
				}

				// Width stays the full column width unless center mode narrowed it.
				view.layout(drawX, drawY, drawX + maxwidth, drawY + maxheight);

				x += _columns.get(ctrl).getCurrent() + hpad;
			}

			y += row.getCurrent() + vpad;
			x = startx;
		}

	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
	}

	/**
	 * Counts the view children; FlowLayoutScroll overrides this to count its inner layout's
	 * children instead.
	 */
	protected void UpdateGrid() {
		UpdateGrid(getChildCount());
	}

	/**
	 * Clears the stale flag, rebuilds the accumulators from the first viewCount entries of
	 * Controls, then totals the preferred and minimum sizes and the spacing.
	 */
	protected void UpdateGrid(int viewCount) {
		Log.d("FlowLayout", "Updating layout grid");
		updategrid = false;
		_columns.clear();
		_rows.clear();

		int childCount = viewCount;
		// With no children nrows is 0, so no rows are built and the height totals stay 0, while
		// ncols empty columns remain.
		nrows = (int) Math.ceil((double) childCount / (double) ncols);

		for (int x = 0; x < ncols; x++) {
			_columns.add(new CalcSize());
		}

		for (int x = 0; x < nrows; x++) {
			CalcSize rowHeight = new CalcSize();
			int currentcol = 0;
			for (int col = x * ncols; col < (ncols * x) + ncols
					&& col < childCount; col++) {
				AFlowControl control = (AFlowControl) Controls.get(col);
				_columns.get(currentcol).addView(control,
						control.GetMinWidth(), control.GetPreferedWidth());
				rowHeight.addView(control, control.GetMinHeight(),
						control.GetPreferedHeight());

				currentcol++;
			}
			_rows.add(rowHeight);
		}

		// Pads fall between columns, so 3 columns with hmargin 5 and hpad 4 give 5*2 + 4*2 = 18;
		// the row pad count is clamped at zero for an empty grid.
		hspaceing = hmargin * 2 + hpad * (_columns.size() - 1);
		vspaceing = vmargin * 2 + vpad * Math.max(0, _rows.size() - 1);

		prefHeight = 0;
		minHeight = 0;
		for (CalcSize r : _rows) {
			prefHeight += r.getPrefered();
			minHeight += r.getMin();
		}

		prefWidth = 0;
		minWidth = 0;
		for (CalcSize r : _columns) {
			prefWidth += r.getPrefered();
			minWidth += r.getMin();
		}

	}

	/**
	 * Shrinks columns from their preferred widths toward their minimums until the total fits,
	 * spreading the deficit over the columns that can still shrink, and returns the resulting
	 * total. Example: preferred 100 and 80, minimums 40 and 70, width 150; the deficit of 30 takes
	 * 15 from the first column and only 10 from the second, which then drops out, and the
	 * remaining 5 comes from the first, ending at 80 and 70.
	 */
	private int AdjustWidth(int width) {

		int currentWidth = prefWidth;
		int missing = 0;

		ArrayList<CalcSize> resizable = new ArrayList<CalcSize>();

		missing = (currentWidth - width);

		// Columns already at their minimum start outside the resizable set.
		for (CalcSize c : _columns) {
			c.setCurrent(c.getPrefered());
			int cellMinWidth = c.getMin();
			if (c.getPrefered() > cellMinWidth) {
				resizable.add(c);
			}
		}

		while (currentWidth > width && resizable.size() > 0) {
			int size = resizable.size();
			for (int resizableNum = 0; resizableNum < size; resizableNum++) {
				CalcSize c = resizable.get(resizableNum);
				// Dividing by the number of columns still to visit lets later columns absorb what
				// earlier ones could not give.
				int toRemove = missing / (size - resizableNum);
				int maxRemove = c.getCurrent() - c.getMin();
				if (toRemove > maxRemove) {
					toRemove = maxRemove;
				}

				missing -= toRemove;
				c.setCurrent(c.getCurrent() - toRemove);
				currentWidth -= toRemove;
				// A column that gave all its slack leaves the set, and the index steps back so the
				// next column is not skipped.
				if (toRemove == maxRemove) {
					resizable.remove(c);
					size--;
					resizableNum--;
				}
			}
		}
		return currentWidth;
	}

	/**
	 * Fits rows the same way AdjustWidth fits columns, except that every row starts resizable and
	 * a row is dropped only when it is visited with no slack left.
	 */
	private int AdjustHeight(int height) {

		int currentHeight = prefHeight;
		int missing = 0;

		ArrayList<CalcSize> resizable = new ArrayList<CalcSize>();

		missing = (currentHeight - height);

		for (CalcSize c : _rows) {
			c.setCurrent(c.getPrefered());
			resizable.add(c);
		}

		while (currentHeight > height && resizable.size() > 0) {
			int size = resizable.size();
			for (int resizableNum = 0; resizableNum < size; resizableNum++) {
				CalcSize c = resizable.get(resizableNum);
				int toRemove = missing / (size - resizableNum);

				int maxRemove = c.getCurrent() - c.getMin();
				if (maxRemove <= 0) {
					resizable.remove(c);
					size--;
					resizableNum--;
				} else {
					if (toRemove > maxRemove) {
						toRemove = maxRemove;
					}

					missing -= toRemove;
					c.setCurrent(c.getCurrent() - toRemove);
					currentHeight -= toRemove;
				}
			}
		}
		return currentHeight;
	}

	
	public int getAdjustedHeight() {
		return adjustedHeight;
	}

	public int getAdjustedWidth() {
		return adjustedWidth;
	}

	public ArrayList<IControl> getControls() {
		return Controls;
	}

	public HorizontalAlignmentTypes getHorizontalAlignment() {
		return hAlignment;
	}

	public VerticalAlignmentTypes getVerticalAlignment() {
		return vAlignment;
	}

	/**
	 * In onLayout, center mode takes precedence over the separate horizontal and vertical
	 * alignments.
	 */
	public void setCenter(boolean center) {
		this.center = center;
	}

	/**
	 * Changing the column count regroups the controls, so the grid is marked stale.
	 */
	public void setColumns(int columns) {
		this.ncols = columns;
		updategrid = true;

	}

	public void setHmargin(int hmargin) {
		this.hmargin = hmargin;
	}

	public void setHorizontalAlignment(HorizontalAlignmentTypes alignment) {
		this.hAlignment = alignment;
	}

	public void setHpad(int hpad) {
		this.hpad = hpad;
	}

	public void setVerticalAlignment(VerticalAlignmentTypes alignment) {
		this.vAlignment = alignment;
	}

	public void setVmargin(int vmargin) {
		this.vmargin = vmargin;
	}

	public void setVpad(int vpad) {
		this.vpad = vpad;
	}

}
