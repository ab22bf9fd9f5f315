/*
 * Builds a grid control from a DOM node: a vertical layout holding an optional filter and sort
 * header above a list of rows. The constructor reads row styles from the whole owner document,
 * then walks the node's children in order, building columns, filter tags, sort menu entries and
 * rows, and hands the rows to a G2GridRowAdapter. The adapter is attached only in
 * AfterScreenLoaded, after any initial filtering has finished; the next measure pass then restores
 * the stored vertical scroll. Taps, long-press edits, filter Enter and sort choices all end in
 * Helper.FireScreenEvent, and CollectState reports filters, scroll, selection and edits back.
 */
package e.client.g2.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import e.client.R;
import e.client.common.BitmapDrawableFactory;
import e.client.common.IControlHelper;
import e.client.common.ResourceInfo;
import e.client.common.ResourceLoadedCallback;
import e.client.components.helpers.DecimalParseHelper;
import e.client.components.input.NameValueTag;
import e.client.components.views.CustomListView;
import e.client.config.DeviceSettingsGrid;
import e.client.g2.common.AFlowControl;
import e.client.g2.factorys.ColorFactory;
import e.client.g2.views.GridRowLayout;
import e.client.xml.DomHelper;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class G2Grid extends AFlowControl implements AdapterView.OnItemClickListener, ResourceLoadedCallback {
	private ArrayList<G2GridColumn> _columns = new ArrayList<G2GridColumn>();
	private ArrayList<NameValueTag> _filters = new ArrayList<NameValueTag>();
	private CustomListView _listView;
	private G2GridRowAdapter _gridAdapter;
	private DecimalParseHelper _decimalParseHelper = new DecimalParseHelper();
	/**
	 * Row styles keyed by the "n" attribute; a later style element with the same name replaces the
	 * earlier one.
	 */
	private TreeMap<String, G2GridRowStyle> _styles = new TreeMap<String, G2GridRowStyle>();
	/**
	 * Set by the row editor callback and read once by CollectState, which resets it to null after
	 * writing the editCol_ entries.
	 */
	private Map<G2GridColumn, String> _changedValues;
	private LinearLayout _view;
	private Context _context;
	private boolean _showFilter, _showSort;

	private ImageButton _filterButton, _sortButton, _globalClearButton;
	private PopupMenu _filterPopup, _sortPopup;
	private View _filterAndSortView;
	private ViewGroup _filterView;
	private EditText _globalFilter;
	/**
	 * Scroll offsets loaded from the node; CollectState compares against these, so only changed
	 * values are reported.
	 */
	private int _scrolly, _scrollx;
	/**
	 * Raised by setAdapter and cleared by handleOnMeasured, so the stored scroll is applied on the
	 * first measure after the adapter is attached.
	 */
	private boolean _scrollOnNextMeasure;

	public G2Grid(IControlHelper helper, Context context, Node node) {
		super(helper, context, node);

		_context = context;

		_view = new LinearLayout(context);
		_view.setOrientation(LinearLayout.VERTICAL);

		{
			_listView = new CustomListView(context);
			_listView.setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			_listView.setDivider(new ColorDrawable(Color.rgb(245, 250, 250)));
			_listView.getSelector().setColorFilter(_context.getResources().getColor(R.color.pressed), PorterDuff.Mode.SRC_ATOP);
			_listView.setDividerHeight(helper.GUI().convertDpiToPixel(2));
			_listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			// The list's measure callback is where the saved vertical scroll is turned into a row
			// position (see handleOnMeasured).
			_listView.setOnMeasuredListener(new CustomListView.OnMeasuredListener() {
				@Override
				public void onMeasured() {
					handleOnMeasured();
				}
			});
		}

		// Styles are collected from every "style" element in the whole document, not just from
		// this grid's children.
		Document document = node.getOwnerDocument();
		NodeList temp = document.getElementsByTagName("style");
		for (int i = 0; i < temp.getLength(); i++) {
			Node nd = temp.item(i);
			G2GridRowStyle rowStyle = new G2GridRowStyle();

			rowStyle.Name = DomHelper.getStringAttribute(nd, "n", "");
			rowStyle.BackgroundColor = ColorFactory.create(DomHelper.getStringAttribute(nd, "bc", ""), Integer.MAX_VALUE);
			rowStyle.ForeColor = ColorFactory.create(DomHelper.getStringAttribute(nd, "fc", ""), Integer.MAX_VALUE);
			rowStyle.ImageName = DomHelper.getStringAttribute(nd, "img", "");

			_styles.put(rowStyle.Name, rowStyle);

			// A style image comes from storage when present (a stored null leaves Image null);
			// otherwise it is requested and filled in later by onResourceLoaded.
			if (rowStyle.ImageName != null && rowStyle.ImageName.length() > 0) {
				if (helper.existsInStorage(rowStyle.ImageName)) {
					Object drawable = helper.getFromStorage(rowStyle.ImageName);
					if (drawable == null)
						rowStyle.Image = null;
					else
						rowStyle.Image = (BitmapDrawable) drawable;
				} else {
					helper.requestResource(this, rowStyle.ImageName);
				}
			}
		}

		// Any selmode other than "multi", including a missing attribute, gives single choice mode.
		String temp2 = DomHelper.getStringAttribute(node, "selmode", "row");

		_scrolly = DomHelper.getIntAttribute(node, "scrolly", 0);
		_scrollx = DomHelper.getIntAttribute(node, "scrollx", 0);

		if (temp2.equals("multi")) {
			_listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		} else {
			_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}

		_showFilter = DomHelper.getBoolAttribute(node, "showfilter", false);
		_showSort = DomHelper.getBoolAttribute(node, "usrsort", false);

		// The header must be built before the child loop, because that loop adds items to
		// _filterPopup and _sortPopup. Columns are pre-scanned for captions so the filter button's
		// visibility is known before columns are parsed.
		if (_showFilter || _showSort) {
			boolean hasFilterableColumn = hasColumnsWithCaption(helper, node.getChildNodes());
			createFilterAndSortView(node, hasFilterableColumn);
		}

		ArrayList<G2GridRow> gridRows = new ArrayList<G2GridRow>();

		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node nd = nodes.item(i);

			String name = nd.getNodeName();
			// Children are read in document order, so a row can only use columns that appear
			// before it; a row with more "c" cells than the columns parsed so far throws when
			// looking up the column.
			if (name.equals("col")) {
				G2GridColumn column = new G2GridColumn(nd, helper);
				_columns.add(column);

				if (_showFilter && hasColumnCaptionValue(column))
					createFilterView(column.Name, column.Filter, column.Caption);

				// The menu item id is the column's 1-based position, e.g. the third column gets id
				// 3, and the sort listener maps it back with _columns.get(id - 1).
				if (_showSort)
					_sortPopup.getMenu().add(0, _columns.size(), _columns.size(), column.Caption);

			} else if (name.equals("r")) {
				G2GridRow gridRow = new G2GridRow(_columns, nd, _decimalParseHelper);
				// An unknown style name leaves Style null, because the map lookup returns null.
				if (gridRow.StyleName.length() > 0)
					gridRow.Style = _styles.get(gridRow.StyleName);

				gridRows.add(gridRow);
			}
		}

		_gridAdapter = new G2GridRowAdapter(Context, CommonProperties.getHelper(), _listView, gridRows);

		_listView.setScrollbarFadingEnabled(false);

		// Tap handling is wired only in single choice mode. When the document holds a G2STATECMD
		// named "nextCmd", taps go through onItemClick and fire a screen event; otherwise the
		// tapped row handles the click itself.
		if (_listView.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
			if (containsNextCmd(node)) {
				_listView.setOnItemClickListener(this);
			} else {
				_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
						onListViewItemClick(view);
					}
				});
			}
		}

		// Long press opens the row editor in every choice mode.
		_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return onListViewItemLongClick(position);
			}
		});

		_view.addView(_listView);
	}

	/**
	 * Builds a throwaway column per "col" child just to test its caption, stopping at the first
	 * non-blank one.
	 */
	private boolean hasColumnsWithCaption(IControlHelper helper, NodeList nodeList) {
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node childNode = nodeList.item(i);
			// check if there's a column with a non-empty caption
			if (childNode.getNodeName().equals("col") && hasColumnCaptionValue(new G2GridColumn(childNode, helper)))
				return true;
		}
		return false;
	}

	private static boolean hasColumnCaptionValue(G2GridColumn column) {
		return !column.Caption.trim().isEmpty();
	}

	/**
	 * Searches the whole owner document for a G2STATECMD element whose "n" attribute is "nextCmd".
	 */
	private boolean containsNextCmd(Node node) {
		Document document = node.getOwnerDocument();
		NodeList temp = document.getElementsByTagName("G2STATECMD");
		for (int i = 0; i < temp.getLength(); i++) {
			Node nd = temp.item(i);
			String name = ((Attr) nd.getAttributes().getNamedItem("n")).getValue();
			if (name.equals("nextCmd"))
				return true;
		}

		return false;
	}

	private void onListViewItemClick(View view) {
		GridRowLayout row = (GridRowLayout) view;
		row.onRowClick(view);
	}

	/**
	 * Selects only the pressed row, then opens a G2GridRowEditor on it. Returning true consumes
	 * the long press, so no tap follows it.
	 */
	private boolean onListViewItemLongClick(int pos) {
		G2GridRow gridRow = (G2GridRow) _listView.getItemAtPosition(pos);

		G2GridRowEditor dia = new G2GridRowEditor(this.Helper, this.Context, gridRow);

		clearSelection();
		selectRow(gridRow);

		dia.setOnValuesChangedListener(new G2GridRowEditor.OnValuesChangedListener() {
			@Override
			public void onValuesChanged(G2GridRowEditor sender, Map<G2GridColumn, String> changedValues) {
				handleOnValuesChanged(sender, changedValues);
			}
		});

		Helper.showDialog(dia);

		return true;
	}

	/**
	 * Keeps the edited values for the next CollectState and asks the screen to react with a
	 * "multiEdit" event.
	 */
	private void handleOnValuesChanged(G2GridRowEditor sender, Map<G2GridColumn, String> changedValues) {
		_changedValues = changedValues;
		Helper.FireScreenEvent(getName(), "multiEdit", null);
	}

	private void createFilterAndSortView(Node node, boolean hasFilterableColumn) {
		int filterContainerVisibility = _showFilter ? View.VISIBLE : View.GONE;
		// The filter button is hidden when no column has a caption, since no filter tags would
		// then exist to pick from.
		int filterButtonVisibility = _showFilter && hasFilterableColumn ? View.VISIBLE : View.GONE;
		int sortVisibility = _showSort ? View.VISIBLE : View.GONE;

		_filterAndSortView = LayoutInflater.from(Context).inflate(R.layout.grid_header_view, _view, false);

		final View globalFilterContainer = _filterAndSortView.findViewById(R.id.global_filter_container);
		globalFilterContainer.setVisibility(filterContainerVisibility);

		_filterButton = (ImageButton) _filterAndSortView.findViewById(R.id.filter_button);
		_filterButton.setVisibility(filterButtonVisibility);

		_sortButton = (ImageButton) _filterAndSortView.findViewById(R.id.sort_button);
		_sortButton.setVisibility(sortVisibility);

		final View sortButtonLayout = _filterAndSortView.findViewById(R.id.sort_button_layout);
		sortButtonLayout.setVisibility(sortVisibility);

		_filterView = (ViewGroup) _filterAndSortView.findViewById(R.id.filter_container);
		_filterView.setVisibility(filterContainerVisibility);

		if (_showFilter) {
			_filterPopup = new PopupMenu(Context, _filterButton);
			_filterPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Filter menu ids are 1-based positions in _filters, set in createFilterView.
					final NameValueTag filterView = _filters.get(item.getItemId() - 1);
					// Filter tags are tagged with the column name, so this finds the tag if it is
					// already shown and focuses it instead of adding it twice.
					NameValueTag oldFilterView = (NameValueTag) _filterView.findViewWithTag(filterView.getTag());
					if (oldFilterView == null) {
						_filterView.addView(filterView);
						filterView.requestInputFocus();
					} else
						oldFilterView.requestInputFocus();

					return true;
				}
			});
			_filterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					filterButtonClick();
				}
			});

			_globalFilter = (EditText) _filterAndSortView.findViewById(R.id.global_filter);
			// The initial global filter text comes from the node's "globalFilter" attribute, as
			// written by CollectState.
			_globalFilter.setText(DomHelper.getStringAttribute(node, "globalFilter", ""));
			_globalFilter.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					globalFilterChanged();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			_globalFilter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					return globalFilterEditorAction(actionId, event);
				}
			});

			_globalClearButton = (ImageButton) _filterAndSortView.findViewById(R.id.clear_button);
			_globalClearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					globalClearButtonClicked();
				}
			});
		}

		if (_showSort) {
			_sortPopup = new PopupMenu(Context, _sortButton);
			_sortPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Sort menu ids are 1-based column positions; choosing one only fires a
					// "columnclick" event with the column name.
					fireColumnClickEvent(_columns.get(item.getItemId() - 1));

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

	protected void fireColumnClickEvent(G2GridColumn gridColumn) {
		Helper.FireScreenEvent(getName(), "columnclick", gridColumn.Name);
	}

	private void filterButtonClick() {
		_filterPopup.show();
	}

	private boolean globalFilterEditorAction(int actionId, KeyEvent event) {
		// The IME "done" action, or else a hardware Enter key-down, fires a click on the first
		// filtered row, with a null id when no rows are left.
		if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			clearSelection();
			G2GridRow row = getFirstRow();
			fireDoubleClickEvent(row);
			return true;
		}

		return false;
	}

	private void globalClearButtonClicked() {
		_globalFilter.setText("");
	}

	/**
	 * Every text change shows the clear button only while text is present and reruns the filter.
	 */
	private void globalFilterChanged() {
		if (_globalFilter.getText().length() > 0)
			_globalClearButton.setVisibility(View.VISIBLE);
		else
			_globalClearButton.setVisibility(View.GONE);

		filterGrid();
	}

	/**
	 * Creates the filter tag for one captioned column and appends a matching item to the filter
	 * popup. The tag is placed in the container only when it starts with a value; otherwise the
	 * user adds it from the popup.
	 */
	private void createFilterView(String name, String value, String caption) {
		NameValueTag filter = new NameValueTag(Context);
		filter.setName(name);
		filter.setValue(value);
		filter.setCaption(caption);
		filter.setTag(name);
		filter.setOnClearListener(new NameValueTag.OnClearListener() {
			@Override
			public void onClear(NameValueTag sender) {
				// Clearing removes the tag from view and blanks its value, so CollectState no
				// longer reports it.
				_filterView.removeView(sender);
				sender.setValue("");
			}
		});
		filter.setOnValueChangedListener(new NameValueTag.OnValueChangedListener() {
			@Override
			public void onValueChanged(NameValueTag sender, String value) {
				onFilterValueChanged(sender, value);
			}
		});
		filter.setOnEnterPressedListener(new NameValueTag.OnEnterPressedListener() {
			@Override
			public void onEnterPressed(NameValueTag sender) {
				// Enter in a column filter acts like the global filter's Enter: it clicks the
				// first filtered row, or sends a null id.
				clearSelection();
				G2GridRow row = getFirstRow();
				fireDoubleClickEvent(row);
			}
		});

		Menu menu = _filterPopup.getMenu();

		// Adding before creating the menu item makes the item id equal the new 1-based size, e.g.
		// the second filter gets id 2.
		_filters.add(filter);
		menu.add(0, _filters.size(), _filters.size(), filter.getCaption());

		if (filter.getValue().length() > 0)
			_filterView.addView(filter);
	}

	/**
	 * Returns the first row of the adapter's current, possibly filtered, list, or null when it is
	 * empty.
	 */
	private G2GridRow getFirstRow() {
		if (_gridAdapter.getCount() > 0) {
			return _gridAdapter.getItem(0);
		} else {
			return null;
		}
	}

	private void onFilterValueChanged(NameValueTag sender, String value) {
		filterGrid();
	}

	private void filterGrid() {
		filterGrid(null);
	}

	/**
	 * Column filters are handed to the adapter first, then the global text starts the adapter's
	 * filter pass, which reports to the optional listener when done.
	 */
	private void filterGrid(Filter.FilterListener filterListener) {
		_gridAdapter.setColFilters(_filters);
		_gridAdapter.getFilter().filter(_globalFilter.getText(), filterListener);
	}

	@Override
	protected TreeMap<String, String> CollectState() {
		// Builds only the keys that differ from or add to the loaded state, and returns null
		// instead of an empty map.
		TreeMap<String, String> result = new TreeMap<String, String>();

		if (_globalFilter != null && _globalFilter.getText().length() > 0)
			result.put("globalFilter", _globalFilter.getText().toString());

		final int scrollx = _listView.getScrollX();
		if (_scrollx != scrollx)
			result.put("scrollx", Integer.toString(_listView.getScrollX()));

		// Vertical scroll is measured from row heights because the list's own scroll position does
		// not give the content offset.
		final int scrolly = calculateScrollY();
		if (_scrolly != scrolly)
			result.put("scrolly", Integer.toString(scrolly));

		// Selected row ids are joined with commas, e.g. rows with ids 3 and 7 selected give "3,7".
		StringBuilder selRows = new StringBuilder();
		for (int i = 0; i < _gridAdapter.getCount(); i++) {
			G2GridRow row = _gridAdapter.getItem(i);
			if (row.IsSelected) {
				if (selRows.length() != 0) {
					selRows.append(",");
				}
				selRows.append(row.Id);
			}
		}

		if (selRows.length() > 0)
			result.put("selr", selRows.toString());

		if (_showFilter) {
			// Each non-empty column filter is stored under its column name plus "filter".
			for (NameValueTag nameValue : _filters) {
				if (nameValue.getValue().length() > 0)
					result.put(nameValue.getName() + "filter", nameValue.getValue());
			}
		}

		if (_changedValues != null && _changedValues.size() > 0) {
			for (Map.Entry<G2GridColumn, String> value : _changedValues.entrySet()) {
				result.put("editCol_" + value.getKey().Name, value.getValue());
			}

			// Cleared so the same edits are sent only once.
			_changedValues = null;
		}

		if (result.size() > 0)
			return result;
		else
			return null;
	}

	@Override
	public void AfterScreenLoaded() {
		super.AfterScreenLoaded();

		// With filters on, the adapter is attached only after the first filter pass completes, so
		// the list first appears already filtered by the initial values.
		if (_showFilter)
			filterGrid(new Filter.FilterListener() {
				@Override
				public void onFilterComplete(int count) {
					setAdapter();
				}
			});
		else
			setAdapter();
	}

	/**
	 * Sums the measured heights of rows 0 through the first visible position, then adds the first
	 * child's top minus the top padding. Example: rows of 50 px, first visible 2, child top -20
	 * and no padding give 150 - 20 = 130.
	 */
	private int calculateScrollY() {
		if (_gridAdapter.getCount() <= 0)
			return 0;

		int dy = 0;
		final int visibleItems = _listView.getFirstVisiblePosition();

		// Each row view is built fresh and measured at the list's width with free height, matching
		// how handleOnMeasured measures.
		int wSpec = View.MeasureSpec.makeMeasureSpec(_listView.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
		int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		for (int i = 0; i <= visibleItems; i++) {
			View v = _gridAdapter.getView(i, null, _listView);
			v.measure(wSpec, hSpec);
			dy += v.getMeasuredHeight();
		}

		View firstChild = _listView.getChildAt(0);
		dy += (firstChild != null) ? -_listView.getPaddingTop() + firstChild.getTop() : 0;

		return dy;
	}

	/**
	 * Runs once after setAdapter and does nothing when no vertical scroll was stored.
	 */
	private void handleOnMeasured() {
		if (!_scrollOnNextMeasure || _scrolly == 0)
			return;

		_scrollOnNextMeasure = false;

		int i = 0, dy = 0;
		int wSpec = View.MeasureSpec.makeMeasureSpec(_listView.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
		int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// the first row whose bottom reaches the stored scroll position, else row 0
		for (int position = 0; position < _gridAdapter.getCount(); position++) {
			View v = _gridAdapter.getView(position, null, _listView);
			v.measure(wSpec, hSpec);
			dy += v.getMeasuredHeight();

			// Example: rows of 50 px and _scrolly 120 give dy 50, 100, 150, so i is 2 and dy is
			// 150. If no row reaches it, i stays 0 and dy is the total height.
			if (dy >= _scrolly) {
				i = position;
				break;
			}
		}

		// Negative or zero whenever a row was found; in the example above it is 120 - 150 = -30,
		// passed as the top offset of row i.
		int offset = _scrolly - dy;

		_listView.setSelectionFromTop(i, offset);
	}

	private void setAdapter() {
		_listView.setAdapter(_gridAdapter);
		// The scroll restore waits for the list's next measure, since row views need a measured
		// width first.
		_scrollOnNextMeasure = true;
	}

	/**
	 * Used as the tap listener only when containsNextCmd found "nextCmd"; the tapped row is read
	 * from the view's tag.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		clearSelection();
		GridRowLayout grid = (GridRowLayout) view;

		G2GridRow row = grid.getTag();
		fireDoubleClickEvent(row);
	}

	private void clearSelection() {
		for (int i = 0; i < _gridAdapter.getCount(); i++) {
			G2GridRow row = _gridAdapter.getItem(i);
			row.IsSelected = false;
		}
	}

	/**
	 * Selects and redraws the row, then fires "click" with the row id, or null for no row, only
	 * when DeviceSettingsGrid.getGridActionOnTap(true) returns true.
	 */
	private void fireDoubleClickEvent(G2GridRow row) {
		String id;
		if (row == null)
			id = null;
		else
			id = Integer.toString(row.Id);

		selectRow(row);
		_listView.invalidateViews();

		DeviceSettingsGrid conf = new DeviceSettingsGrid(_context);

		if (conf.getGridActionOnTap(true))
			Helper.FireScreenEvent(getName(), "click", id);
	}

	private void selectRow(G2GridRow row) {
		if (row != null)
			row.IsSelected = true;
	}

	@SuppressWarnings("unused")
	private int getFirstSelectedRowIndex() {
		for (int i = 0; i < _gridAdapter.getCount(); i++) {
			G2GridRow row = _gridAdapter.getItem(i);
			if (row.IsSelected)
				return i;
		}

		return -1;
	}

	@Override
	public View getView() {
		return _view;
	}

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
	public boolean HasFocus() {
		return false;
	}

	@Override
	public boolean CausePost() {
		return true;
	}

	/**
	 * Fills the image of every style whose image name matches, ignoring case, and stores it for
	 * later lookups. The adapter check covers a callback that arrives before the adapter exists.
	 */
	@Override
	public void onResourceLoaded(ResourceInfo info) {
		for (G2GridRowStyle style : _styles.values()) {
			if (style.ImageName.equalsIgnoreCase(info.Name)) {
				style.Image = BitmapDrawableFactory.create(Helper, Context.getResources(), info);
				Helper.putToStorage(info.Name, style.Image);
				if (_gridAdapter != null)
					_gridAdapter.InvalidateView();
			}
		}
	}

	/**
	 * A missing file stores nothing; other failures store null under the name, which the
	 * constructor reads back as a null image.
	 */
	@Override
	public void onResourceFailedToLoad(ResourceInfo info) {
		if (info.Exception instanceof FileNotFoundException)
			return;

		Helper.putToStorage(info.Name, null);
	}
}
