/*
 * Lists grid rows in a ListView, drawing each one through a reusable GridRowLayout indented by the
 * row's group level. Each row's IsSelected flag follows its check box or a tap. The layout reports
 * checks and selections through the GridRowCheckedListener methods, which update the flags under a
 * reentrancy guard and then refresh the list. Filtering compares a copy of the rows, taken at
 * construction, with a search text and the column filters from setColFilters, then replaces the
 * adapter's list with the matches. InvalidateView recomputes the icon padding and pushes it into
 * the rows on screen.
 */
package e.client.g2.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;

import e.client.common.IControlHelper;
import e.client.components.input.NameValueTag;
import e.client.g2.views.GridRowCheckedListener;
import e.client.g2.views.GridRowLayout;

import java.util.ArrayList;
import java.util.Locale;

class G2GridRowAdapter extends ArrayAdapter<G2GridRow> implements GridRowCheckedListener {

    private IControlHelper _helper;
    private Context _context;
    private ListView _listView;
    /**
     * Set while a check or selection update runs, so any listener callback raised by that update
     * returns at once instead of nesting.
     */
    private boolean _isUpdatingCheckState = false;

    private int _groupLevelPadding;
    /**
     * Widest minimum image width among the rows, in pixels, handed to each row layout so rows
     * without an icon get the same room.
     */
    private int _noIconImagePadding;
    private ArrayList<NameValueTag> _colFilters;
    private G2GridRowAdapterFilter _filter;
    private ArrayList<G2GridRow> _originalItems;

    public G2GridRowAdapter(Context context, IControlHelper helper, ListView listView, ArrayList<G2GridRow> items) {
        super(context, -1, items);
        // Copied because ArrayAdapter keeps the passed list as its own, so clearing it when a
        // filter result is published would otherwise also empty the full set.
        this._originalItems = new ArrayList<>(items);
        _helper = helper;
        _context = context;
        _listView = listView;
        // One indent step is 25 dp converted to pixels; getView multiplies it by the row's Level.
        _groupLevelPadding = _helper.GUI().convertDpiToPixel(25);
        GetStylingAttributes();
    }

    /**
     * The padding field starts at 0 and is only ever raised here, never lowered, across repeated
     * calls; rows with no style or no image add nothing.
     */
    private void GetStylingAttributes() {
        // find the widest row image, so rows without an icon can be padded to match
        for (int i = 0; i < getCount(); i++) {
            G2GridRow item = getItem(i);
            if (item.Style != null && item.Style.Image != null) {
                int width = item.Style.Image.getMinimumWidth();
                if (width > _noIconImagePadding)
                    _noIconImagePadding = width;
            }
        }
    }

    /**
     * Zero-based position of the item to return a view for.
     * convertView: View to possibly reuse if possible.
     * parent: ViewGroup this view is attached to.
     *
     * returns - returns a view corresponding to the data.
     */

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the current grid row
        G2GridRow gridRow = getItem(position);

        // A null convertView means no recycled row is available, so a layout is built with the
        // list's current choice mode and icon padding. A recycled one keeps those values and is
        // only rebound to the new row.
        if (convertView == null) {
            // The child views in each row.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            convertView = new GridRowLayout(_context, _helper, _listView.getChoiceMode(), _noIconImagePadding);
            convertView.setLayoutParams(layoutParams);
            ((GridRowLayout)convertView).setCheckedChangedListener(this);
            ((GridRowLayout)convertView).setTag(gridRow, false);
            // Indent grows with nesting: a Level 2 row gets two 25 dp steps as left padding, and a
            // Level 0 row gets none.
            convertView.setPadding(_groupLevelPadding * gridRow.Level, 0, 0, 0);
        }
        else {
            ((GridRowLayout)convertView).setTag(gridRow, false);
            convertView.setPadding(_groupLevelPadding * gridRow.Level, 0, 0, 0);
        }

        return convertView;
    }

    @Override
    public void onCheckedChanged(GridRowLayout gridRowLayout, boolean isChecked) {

        if (_isUpdatingCheckState)
            return;

        // The finally block clears the guard even if the update throws, so later check changes
        // still get through.
        _isUpdatingCheckState = true;
        try {
            // In single choice mode every row in the current list is unselected first, so only the
            // row just checked stays selected. Rows hidden by a filter are not counted by getCount
            // and keep their flag.
            if (_listView.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
                for (int i = 0; i < getCount(); i++)
                    ((G2GridRow)getItem(i)).IsSelected = false;
            }
            gridRowLayout.getTag().IsSelected = isChecked;
            super.notifyDataSetChanged();

        } finally {
            _isUpdatingCheckState = false;
        }
    }

    @Override
    public void onRowSelected(GridRowLayout gridRowLayout) {
        if (_isUpdatingCheckState)
            return;

        _isUpdatingCheckState = true;
        try {
            if (_listView.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
                for (int i = 0; i < getCount(); i++)
                    ((G2GridRow)getItem(i)).IsSelected = false;
            }
            gridRowLayout.setChecked(true);
            super.notifyDataSetChanged();

        } finally {
            _isUpdatingCheckState = false;
        }
    }

    // Filteret definieres som en subklasse af Filter, med 2 overridede metoder, performFiltering og publishResults
    private class G2GridRowAdapterFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence searchText) {
            FilterResults filterResults = new FilterResults();
            ArrayList<G2GridRow> items = new ArrayList<>();

            for (G2GridRow o : _originalItems) {
                // First test: the row's text must contain the search text, with both lower-cased
                // in the default locale; an empty search text matches every row.
                if (!o.toString().toLowerCase(Locale.getDefault()).contains(searchText.toString().toLowerCase(Locale.getDefault())))
                    continue;

                boolean itemContainsFilterValues = true;
                // Second test: for each column, every column filter with the same name and a
                // non-empty value must occur in that column's cell, ignoring case. For example a
                // filter City = nor keeps a row whose City cell is Northfield. An empty filter
                // value does not exclude a row, and neither does a row with fewer cells than
                // columns.
                for (int idx = 0; idx < o.Columns.size(); idx++) {
                    G2GridColumn col = o.Columns.get(idx);
                    for (NameValueTag colFilter : _colFilters) {
                        if (colFilter.getName().equals(col.Name)) {
                            if (colFilter.getValue().length() > 0 && o.Cells.size() > idx &&
                                !o.Cells.get(idx).toLowerCase(Locale.getDefault()).contains(colFilter.getValue().toLowerCase(Locale.getDefault()))) {
                                itemContainsFilterValues = false;
                                break;
                            }
                        }
                    }
                    if (!itemContainsFilterValues)
                        break;
                }

                if (itemContainsFilterValues)
                    items.add(o);
            }

            filterResults.values = items;
            filterResults.count = items.size();
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Vi sletter alle elementer
            clear();

            if (results.count > 0) {
                // Og skriver nye
                addAll((ArrayList<G2GridRow>) results.values);
            }

            /*
            Og til slut kalder notifyDataSetChanged(). Denne metode kommer fra ArrayAdapter og fortæller adapteren at valget
             af elementer har ændret sig. Derfor skal den lave sine elementer anderledes end den plejer, fordi selve mængden
             af elementer er ændret.
            */
            notifyDataSetChanged();
        }
    }

    @Override
    public Filter getFilter() {
        // Created on the first request and reused afterwards, so every call returns the same
        // filter.
        if (_filter == null)
            _filter = new G2GridRowAdapterFilter();
        return _filter;
    }

    public void InvalidateView() {
        GetStylingAttributes();
        // Only rows currently attached to the ListView are updated here; rows built later get the
        // new padding through getView's constructor call.
        for (int i = 0; i < _listView.getChildCount(); i++) {
            GridRowLayout gridRowLayout = ((GridRowLayout)_listView.getChildAt(i));
            gridRowLayout.setStylingAttributes(_noIconImagePadding);
        }
        _listView.invalidate();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Must be called before a filter runs, because performFiltering iterates this list. The list
     * is stored as passed, so later changes the caller makes to it are seen by the next filter
     * pass.
     */
    public void setColFilters(ArrayList<NameValueTag> colFilters) {
        _colFilters = colFilters;
    }
}
