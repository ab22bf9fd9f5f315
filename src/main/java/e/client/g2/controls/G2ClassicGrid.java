/*
 * Builds a scrollable data grid control from an XML node. The constructor reads row styles from
 * the whole document, then reads columns and rows from the node's children. It puts a header row
 * at index 0 of _rows, adds an empty filler cell to every row, inflates the grid layout and hands
 * rows to the data view. When filtering is on, a global text box and per-column filter tags narrow
 * the shown rows: filterGrid rebuilds _filteredRows from _rows and pushes them to the data view.
 * Taps, long presses and sort menu picks become screen events through the helper. CollectState
 * gathers filter text, scroll offsets, selected ids and edited values to send back.
 */
package e.client.g2.controls;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import e.client.R;
import e.client.common.BitmapDrawableFactory;
import e.client.common.IControlHelper;
import e.client.common.ResourceInfo;
import e.client.common.ResourceLoadedCallback;
import e.client.components.helpers.DecimalParseHelper;
import e.client.components.input.NameValueTag;
import e.client.config.DeviceSettingsGrid;
import e.client.g2.common.AFlowControl;
import e.client.g2.factorys.ColorFactory;
import e.client.g2.views.ClassicGridDataView;
import e.client.g2.views.ClassicGridHeaderView;
import e.client.g2.views.ClassicGridHorizontalScrollView;
import e.client.g2.views.ClassicGridScrollView;
import e.client.g2.views.DataGridListener;
import e.client.g2.views.ScrollViewListener;
import e.client.util.Util;
import e.client.xml.DomHelper;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class G2ClassicGrid extends AFlowControl implements ResourceLoadedCallback {

	/**
	 * A single DataGridListener, passed to the data view on every setData call; it shows or hides
	 * the header view and reports scroll offsets.
	 */
	private InnerListener _listener = new InnerListener();

	private ArrayList<G2ClassicGridColumn> _columns = new ArrayList<G2ClassicGridColumn>();
	/**
	 * All parsed rows, with the header row at index 0 once the constructor finishes; filterGrid
	 * only reads this list.
	 */
	private ArrayList<G2ClassicGridRow> _rows = new ArrayList<G2ClassicGridRow>();
	/**
	 * Rows currently handed to the data view; filterGrid replaces it with a new list on each run.
	 */
	private ArrayList<G2ClassicGridRow> _filteredRows = new ArrayList<G2ClassicGridRow>();
	/**
	 * One tag per captioned column when filtering is on; the tag at index i belongs to filter
	 * popup item id i + 1.
	 */
	private ArrayList<NameValueTag> _filters = new ArrayList<NameValueTag>();
	private IControlHelper _helper;
	private Context _context;
	private View _dataGridView;
	private LinearLayout _view;
	private DecimalParseHelper _decimalParseHelper = new DecimalParseHelper();
	/**
	 * Styles keyed by their "n" attribute; a later style with the same name replaces an earlier
	 * one.
	 */
	private TreeMap<String, G2GridRowStyle> _styles = new TreeMap<String, G2GridRowStyle>();
	private boolean _multiSelect;
	private boolean _scrollOnNextMeasure;
	private ClassicGridHorizontalScrollView _hScrollView;
	private ClassicGridScrollView _scrollView;
	private ClassicGridDataView _dataView;
	private ClassicGridHeaderView _headerView;
	private int _scrolly;
	private int _scrollx;
	private View _filterAndSortView;
	private boolean _showFilter;
	private boolean _showSort;
	private EditText _globalFilter;
	private ViewGroup _filterView;
	private ImageButton _filterButton;
	private PopupMenu _filterPopup;
	private PopupMenu _sortPopup;
	private ImageButton _sortButton;
	private ImageButton _globalClearButton;
	
	public G2ClassicGrid(IControlHelper helper, Context context, Node node) {
		super(helper, context, node);
		_helper = helper;
		_context = context;
		_view = new LinearLayout(context);
		_view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		_view.setOrientation(LinearLayout.VERTICAL);
		// Preload styles
		Document doc = node.getOwnerDocument();
		// Styles come from the whole owner document, not only this node, so rows can use styles
		// defined anywhere in it.
		NodeList xmlStyles = doc.getElementsByTagName("style");
		// Largest style image width and height in dp across all styles; these are copied onto each
		// styled row with an image and onto the header row.
		int maxWidth = 0;
		int maxHeight = 0;
		for (int s = 0; s < xmlStyles.getLength(); s++) {
			Node style = xmlStyles.item(s);
			G2GridRowStyle ms = new G2GridRowStyle();
			ms.Name = DomHelper.getStringAttribute(style, "n", "");
			ms.BackgroundColor = ColorFactory.create(DomHelper.getStringAttribute(style, "bc", ""), Integer.MAX_VALUE);
			ms.ForeColor = ColorFactory.create(DomHelper.getStringAttribute(style, "fc", ""), 0);
			ms.ImageName = DomHelper.getStringAttribute(style, "img", "");
			if (ms.ImageName != null && ms.ImageName.length() > 0) {
				// Storage is checked first; a stored null leaves Image null, so the resource is
				// requested again below.
				if (helper.existsInStorage(ms.ImageName)) {
					Object resource = helper.getFromStorage(ms.ImageName);
					if (resource == null) {
						ms.Image = null;
					} else {
						ms.Image = (BitmapDrawable) resource;
					}
				} 
				// A recycled bitmap can no longer be drawn, so it is fetched again from the helper
				// and stored in place of the cached one.
				if (ms.Image == null || ms.Image.getBitmap().isRecycled()) {
					ms.Image = helper.getResource(ms.ImageName);
					if (ms.Image != null) {
						helper.putToStorage(ms.ImageName, ms.Image);
					}
				}
				if (ms.Image != null) {
					if (Util.pxToDp(ms.Image.getBitmap().getWidth()) > maxWidth) {
						maxWidth = Util.pxToDp(ms.Image.getBitmap().getWidth());
					}
					if (Util.pxToDp(ms.Image.getBitmap().getHeight()) > maxHeight) {
						maxHeight = Util.pxToDp(ms.Image.getBitmap().getHeight());
					}
				}
			}
			_styles.put(ms.Name, ms);
		}
		String selmode = DomHelper.getStringAttribute(node, "selmode", "row");
		_scrolly = DomHelper.getIntAttribute(node, "scrolly", 0);
		_scrollx = DomHelper.getIntAttribute(node, "scrollx", 0);
		// Multi-select puts a checkbox column at index 0 before any "col" child, so parsed columns
		// start at index 1 in that mode.
		if (selmode.equals("multi")) {
			_multiSelect = true;
			G2ClassicGridColumn selCol = new G2ClassicGridColumn("");
			selCol.IsCheckbox = true;
			_columns.add(selCol);
		}
		_showFilter = DomHelper.getBoolAttribute(node, "showfilter", false);
		_showSort = DomHelper.getBoolAttribute(node, "usrsort", false);
		// The filter and sort bar must exist before the children are parsed, because column
		// parsing adds items to its filter and sort popup menus.
		if (_showFilter || _showSort) {
			createFilterAndSortView(node);
		}
		_rows = new ArrayList<G2ClassicGridRow>();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node childNode = children.item(i);
			String name = childNode.getNodeName();
			if (name.equals("col")) {
				G2ClassicGridColumn col = new G2ClassicGridColumn(childNode, helper);
				_columns.add(col);
				// Columns with a blank caption get no filter tag and no sort menu entry.
				if (_showFilter && col.Caption.trim().length() > 0) {
					createFilterView(col.Name, col.Filter, col.Caption);
				}
				if (_showSort && col.Caption.trim().length() > 0) {
					// The item id is the column's index in _columns plus one, which the sort click
					// handler subtracts again; with a checkbox column at index 0, the first parsed
					// column gets id 2.
					_sortPopup.getMenu().add(0, _columns.size(), _columns.size(), col.Caption);
				}
			} else if (name.equals("r")) {
				G2ClassicGridRow row = new G2ClassicGridRow(_columns, childNode, _decimalParseHelper);
				// Styled rows with an image all get the same maximum image size.
				if (row.StyleName.length() > 0) {
					row.Style = _styles.get(row.StyleName);
					if (row.Style.Image != null) {
						row.Style.ImageMaxWidth = maxWidth;
						row.Style.ImageMaxHeight = maxHeight;
					}
				}
				_rows.add(row);
			}
		}
		G2ClassicGridRow headerRow = new G2ClassicGridRow(_columns);
		// The header row gets a style only when some style image was found, and that style carries
		// the same maximum image size.
		if (maxWidth != 0 || maxHeight != 0) {
			headerRow.Style = new G2GridRowStyle();
			headerRow.Style.ImageMaxWidth = maxWidth;
			headerRow.Style.ImageMaxHeight = maxHeight;
		}
		_rows.add(0, headerRow);
		// This runs after the header row is inserted, so the filler column goes onto the header
		// row's columns.
		addFillColumn();
		init(context);
		// With filtering on, the first display goes through filterGrid, so filter values read from
		// the XML apply at once; otherwise every row is shown.
		if (_showFilter) {
			filterGrid();
		} else {
			setData(_rows, true);
		}
	}

	/**
	 * Only the row at index 0 gets a filler column added to its Columns, while every row gets one
	 * extra empty cell; filterGrid stops scanning a row at that filler column.
	 */
	public void addFillColumn() {
		if (_rows != null && _rows.size() > 0) {
			for (int i = 0; i < _rows.size(); i++) {
				G2ClassicGridRow row = _rows.get(i);
				if (i == 0) {
					G2ClassicGridColumn col = new G2ClassicGridColumn("");
					col.IsFiller = true;
					row.Columns.add(col);
				}
				row.Cells.add("");
			}
		}
	}

	/**
	 * Inflates the grid layout and makes both scroll views redraw the data and header views on any
	 * scroll. It must run before setData or filterGrid, since both use _dataView.
	 */
	private void init(Context context) {
			LayoutInflater inflater = LayoutInflater.from(Context);
			_dataGridView = inflater.inflate(R.layout.datagrid_view, this._view, false);
			_hScrollView = (ClassicGridHorizontalScrollView)_dataGridView.findViewById(R.id.hScrollView);
			_hScrollView.setScrollViewListener(new ScrollViewListener() {
				
				@Override
				public void onScrollChanged(View view, int x, int y, int oldx,
						int oldy) {
					_dataView.invalidate();
					_headerView.invalidate();
				}
			});
			_scrollView = (ClassicGridScrollView)_dataGridView.findViewById(R.id.scrollView);
			_scrollView.setScrollViewListener(new ScrollViewListener() {
				
				@Override
				public void onScrollChanged(View view, int x, int y, int oldx,
						int oldy) {
					_dataView.invalidate();
					_headerView.invalidate();
				}
			});
			_dataView = (ClassicGridDataView)_dataGridView.findViewById(R.id.custom_datagridview);
			_dataView.Grid = this;
			_dataView.Helper = _helper;
			_headerView = (ClassicGridHeaderView)_dataGridView.findViewById(R.id.headerView);
			_view.addView(_dataGridView);
	}

	/**
	 * firstPart goes to the data view unchanged, together with the inner listener.
	 */
	public void setData(ArrayList<G2ClassicGridRow> rows, boolean firstPart) {
		_dataView.setData(rows, firstPart, _listener);
	}

	/**
	 * Sends the column's Name as the argument of a "columnclick" screen event; the sort popup uses
	 * the same path.
	 */
	public void FireColumnClickEvent(G2ClassicGridColumn col) {
    	Helper.FireScreenEvent(getName(), "columnclick", col.Name);
	}

	/**
	 * Makes the pressed row the only selected one and opens an editor dialog for it; edits return
	 * through handleOnValuesChanged.
	 */
	public void FireLongPressEvent(G2ClassicGridRow row) {
		G2ClassicGridRowEditor editor = new G2ClassicGridRowEditor(Helper, Context, row);
		clearSelection();
		selectRow(row);
        editor.setOnValuesChangedListener(new G2ClassicGridRowEditor.OnValuesChangedListener() {
			
			@Override
			public void onValuesChanged(G2ClassicGridRowEditor source,
					Map<G2ClassicGridColumn, String> changedValues) {
				handleOnValuesChanged(source, changedValues);
			}
		});
		Helper.showDialog(editor);
	}

    public void FireDoubleClickEvent(G2ClassicGridRow row) {
    	// A null row sends a null id, and an id of -1 is sent as "0"; the row is selected even
    	// when the tap setting suppresses the "click" event.
    	String id = row == null ? null : Integer.toString(row.Id);
    	if ("-1".equals(id)) {
    		id = "0";
    	}
    	selectRow(row);
		boolean gridActionOnTap = new DeviceSettingsGrid(_context).getGridActionOnTap(true);
		if (gridActionOnTap) {
			Helper.FireScreenEvent(getName(), "click", id);
		}
    }
    
    /**
     * Keeps the edits until CollectState writes them as editCol_ entries and clears them; the
     * "multiEdit" event itself carries no argument.
     */
    private void handleOnValuesChanged(G2ClassicGridRowEditor source, Map<G2ClassicGridColumn, String> changedValues) {
    	_changedValues = changedValues;
    	Helper.FireScreenEvent(getName(), "multiEdit", null);
	}

	private Map<G2ClassicGridColumn, String> _changedValues;
    
	/**
	 * Only rows returned by the data view are cleared; rows outside that list keep their flag.
	 */
	private void clearSelection() {
		for (G2ClassicGridRow row : _dataView.getRows()) {
			row.IsSelected = false;
		}
	}

	private void selectRow(G2ClassicGridRow row) {
    	if (row != null) {
    		row.IsSelected = true;
    	}
	}

	private class InnerListener implements DataGridListener {

		@Override
		public void showHeader(G2ClassicGridRow headerRow, List<Integer> centerCells) {
			_headerView.setVisibility(View.VISIBLE);
			_headerView.setGridView(_dataView);
			_headerView.setData(headerRow, centerCells);
		}

		@Override
		public void hideHeader() {
			// Hiding the header copies the scroll view's bottom padding to all four sides.
			int pad = _scrollView.getPaddingBottom();
			_scrollView.setPadding(pad, pad, pad, pad);
			_headerView.setVisibility(View.GONE);
		}

		@Override
		public int getScrollPosY() {
			// The offset is taken from the content start by subtracting the top padding, and it is
			// also stored on the data view.
			_dataView.ScrollYPosition = _scrollView.getScrollY() - _scrollView.getPaddingTop();
			return _scrollView.getScrollY() - _scrollView.getPaddingTop();
		}

		@Override
		public int getScrollPosX() {
			// The header view's ScrollXPosition is set before the horizontal offset is returned.
			_headerView.ScrollXPosition = _hScrollView.getScrollX() - _scrollView.getPaddingLeft();
			return _hScrollView.getScrollX() - _hScrollView.getPaddingLeft();
		}
	}
	
	/**
	 * Inflates the bar and shows only the enabled filter or sort parts; it is added to _view
	 * before init adds the grid, so it sits above it.
	 */
	private void createFilterAndSortView(Node node) {
		int filterVisibility = _showFilter ? View.VISIBLE : View.GONE;
		int sortVisibility = _showSort ? View.VISIBLE : View.GONE;
		LayoutInflater inflater = LayoutInflater.from(Context);
		_filterAndSortView = inflater.inflate(R.layout.grid_header_view, this._view, false);
		_filterAndSortView.findViewById(R.id.global_filter_container).setVisibility(filterVisibility);
		_filterButton = (ImageButton)_filterAndSortView.findViewById(R.id.filter_button);
		_filterButton.setVisibility(filterVisibility);
		_sortButton = (ImageButton)_filterAndSortView.findViewById(R.id.sort_button);
		_sortButton.setVisibility(sortVisibility);
		_filterAndSortView.findViewById(R.id.sort_button_layout).setVisibility(sortVisibility);
		_filterView = (ViewGroup)_filterAndSortView.findViewById(R.id.filter_container);
		_filterView.setVisibility(filterVisibility);
		if (_showFilter) {
			_filterPopup = new PopupMenu(this.Context, _filterButton);
			_filterPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Item ids start at 1, so id - 1 indexes _filters. If a tag with the same
					// column-name tag is already in the container, it gets focus; otherwise this
					// tag is added first.
					NameValueTag newTag = _filters.get(item.getItemId() - 1);
					NameValueTag tag = (NameValueTag) _filterView.findViewWithTag(newTag.getTag());
					if (tag == null) {
						_filterView.addView(newTag);
						tag = newTag;
					}
					tag.requestInputFocus();
					return true;
				}
			});
			_filterButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					filterButtonClick();
				}
			});
			_globalFilter = (EditText) _filterAndSortView.findViewById(R.id.global_filter);
			// The text is set before the watcher is attached, so it does not filter during
			// construction; the constructor's own filterGrid call applies it.
			_globalFilter.setText(DomHelper.getStringAttribute(node, "globalFilter", ""));
			_globalFilter.addTextChangedListener(new TextWatcher() {
	
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					globalFilterChanged();
				}
	
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
	
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			_globalFilter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					return globalFilterEditorAction(actionId, event);
				}
			});
			_globalClearButton = (ImageButton)_filterAndSortView.findViewById(R.id.clear_button);
			_globalClearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					globalClearButtonClicked();
				}
			});
		}
		if (_showSort) {
			_sortPopup = new PopupMenu(this.Context, _sortButton);
			_sortPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Subtracting 1 recovers the column index, matching the ids assigned from
					// _columns.size().
					FireColumnClickEvent(_columns.get(item.getItemId() - 1));
					return true;
				}
			});
			_sortButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_sortPopup.show();
				}
			});
		}
		_view.addView(_filterAndSortView);
	}
	
	private void filterButtonClick() {
		_filterPopup.show();
	}

	private boolean globalFilterEditorAction(int actionId, KeyEvent event) {
		// Done or an Enter key-down clears the selection and fires a tap on the first row the data
		// view holds.
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| (event != null
						&& event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			clearSelection();
			FireDoubleClickEvent(getFirstRow());
			return true;
		} else {
			return false;
		}
	}
	
	private void globalClearButtonClicked() {
		_globalFilter.setText("");
	}

	/**
	 * The clear button is shown only while there is text, and every edit filters the grid again.
	 */
	private void globalFilterChanged() {
		if (_globalFilter.getText().length() > 0) {
			_globalClearButton.setVisibility(View.VISIBLE);
		} else {
			_globalClearButton.setVisibility(View.GONE);
		}
		filterGrid();
	}
	
	/**
	 * Each filter tag is registered and given a menu item even when empty, but it is placed in the
	 * container only when it has an initial value; clearing removes it from the container and
	 * empties its value.
	 */
	private void createFilterView(String name, String filter, String caption) {
		NameValueTag newFilter = new NameValueTag(Context);
		newFilter.setName(name);
		newFilter.setValue(filter);
		newFilter.setCaption(caption);
		newFilter.setTag(name);
		newFilter.setOnClearListener(new NameValueTag.OnClearListener() {
			@Override
			public void onClear(NameValueTag source) {
				_filterView.removeView(source);
				source.setValue("");
			}
		});
		newFilter.setOnValueChangedListener(new NameValueTag.OnValueChangedListener() {
			@Override
			public void onValueChanged(NameValueTag source, String newValue) {
				onFilterValueChanged(source, newValue);
			}
		});
		newFilter.setOnEnterPressedListener(new NameValueTag.OnEnterPressedListener() {
			@Override
			public void onEnterPressed(NameValueTag source) {
				clearSelection();
				FireDoubleClickEvent(getFirstRow());
			}
		});
		Menu m = _filterPopup.getMenu();
		_filters.add(newFilter);
		// The menu id equals the tag's position in _filters plus one.
		m.add(0, _filters.size(), _filters.size(), newFilter.getCaption());
		if (newFilter.getValue().length() > 0) {
			_filterView.addView(newFilter);
		}
	}
	private G2ClassicGridRow getFirstRow() {
		if (_dataView.getRows().size() > 0) {
			return _dataView.getRows().get(0);
		} else {
			return null;
		}
	}

	private void onFilterValueChanged(NameValueTag source, String newValue) {
		filterGrid();
	}

	private void filterGrid() {
		filterGrid(null);
	}
	
	private void filterGrid(Filter.FilterListener filterListener) {
		// Header rows always pass. Other rows need the global text in some cell before the filler
		// column, and each active column filter's value in that column's cell. All matching is
		// case-insensitive substring search, and checkbox cells are skipped.
		_filteredRows = new ArrayList<G2ClassicGridRow>();
		ArrayList<NameValueTag> filters = new ArrayList<NameValueTag>();
		String globalFilter = _globalFilter.getText().toString().toLowerCase();
		for (int i = 0; i < _filters.size(); i++) {
			NameValueTag filter = _filters.get(i);
			if (!filter.getValue().isEmpty()) {
				filters.add(filter);
			}
		}
		for (int i = 0; i < _rows.size(); i++) {
			G2ClassicGridRow row = _rows.get(i);
			Boolean matches = true;
			if (row.IsHeader) {
				_filteredRows.add(row);
				continue;
			}
			if (!globalFilter.isEmpty()) {
				// a row matches only if a cell before the filler column contains the global filter
				matches = false;
				for (int c = 0; c < row.Columns.size(); c++) {
					G2ClassicGridColumn col = row.Columns.get(c);
					String cellValue = row.Cells.get(c).toLowerCase();
					if (col.IsCheckbox) {
						continue;
					}
					if (col.IsFiller) {
						matches = false;
						break;
					}
					if (!globalFilter.isEmpty() && cellValue.contains(globalFilter)) {
						matches = true;
						break;
					} else {
						matches = false;
					}
				}
			}
			// A filter is checked only against the cell of the column with the same name, so a
			// filter with no such column never rejects a row. For example, city=ber keeps a row
			// whose city cell is Berlin and drops one with Paris.
			if (filters.size() > 0) {
				ROW_LOOP:
				for (int c = 0; c < row.Columns.size(); c++) {
					G2ClassicGridColumn col = row.Columns.get(c);
					String cellValue = row.Cells.get(c).toLowerCase();
					if (col.IsCheckbox) {
						continue ROW_LOOP;
					}
					if (col.IsFiller) {
						break;
					}
					for (int f = 0; f < filters.size(); f++) {
						NameValueTag filter = filters.get(f);
						String filterValue = filter.getValue().toLowerCase();
						String filterName = filter.getName();
						if (col.Name.equals(filterName) && !cellValue.contains(filterValue)) {
							matches = false;
							break;
						}
					}
					if (!matches) {
						break;
					}
				}
			}
			if (matches) {
				_filteredRows.add(row);
			}
		}
		// The filtered list replaces the data view's rows, and the view is redrawn.
		setData(_filteredRows, true);
		_dataView.invalidate();
	}
	
    @Override
	protected TreeMap<String, String> CollectState() {
		TreeMap<String, String> state = new TreeMap<String, String>();
		// _globalFilter is null unless filtering is on.
		if (_globalFilter != null && _globalFilter.length() > 0) {
			state.put("globalFilter", _globalFilter.getText().toString());
		}
		if (_scrollx != _dataView.getScrollX()) {
			state.put("scrollx", Integer.toString(_dataView.getScrollX()));
		}
		if (_scrolly != _dataView.getScrollY()) {
			state.put("scrolly", Integer.toString(_dataView.getScrollY()));
		}
		StringBuilder selected = new StringBuilder();
		for (G2ClassicGridRow row : _dataView.getRows()) {
			if (row.IsSelected) {
				if (selected.length() != 0) {
					selected.append(",");
				}
				selected.append(row.Id);
			}
		}
		if (selected.length() > 0 && !selected.toString().equals("-1")) {
			state.put("selr", selected.toString());
		}
		if (_showFilter) {
			for (NameValueTag tag : _filters) {
				if (tag.getValue().length() > 0) {
					// Keys are the column name followed by "filter", so column city gives
					// cityfilter.
					state.put(tag.getName() + "filter", tag.getValue());
				}
			}
		}
		// Edited values are reported once and then cleared, so a later collection does not repeat
		// them.
		if (_changedValues != null && _changedValues.size() > 0) {
			for (Map.Entry<G2ClassicGridColumn, String> entry : _changedValues.entrySet()) {
				state.put("editCol_" + entry.getKey().Name, entry.getValue());
			}
			_changedValues = null;
		}
		if (state.size() > 0) {
			return state;
		} else {
			return null;
		}
	}

	/**
	 * Minimum and preferred sizes are constants, independent of the rows and columns.
	 */
	@Override
	public int CalculateMinHeight() {
		return 10;
	}

	@Override
	public int CalculateMinWidth() {
		return 10;
	}

	@Override
	public int CalculatePreferedHeight() {
		return 20000;
	}

	@Override
	public int CalculatePreferedWidth() {
		return 20000;
	}

	@Override
	public boolean CausePost() {
		return true;
	}

	@Override
	public View getView() {
		return _view;
	}

	@Override
	public boolean HasFocus() {
		return false;
	}

	@Override
	public void onResourceLoaded(ResourceInfo resource) {
			for (G2GridRowStyle style : _styles.values()) {
				if (style.ImageName.equalsIgnoreCase(resource.Name)) {
					style.Image = BitmapDrawableFactory.create(Helper, Context.getResources(), resource);
					Helper.putToStorage(resource.Name, style.Image);
				}
			}
	}
	@Override
	public void onResourceFailedToLoad(ResourceInfo resource) {
		// A missing file stores nothing; any other failure stores null under the name, which the
		// constructor treats as a reason to request the image again.
		if (!(resource.Exception instanceof FileNotFoundException)) {
			Helper.putToStorage(resource.Name, null);
		}
	}

}
