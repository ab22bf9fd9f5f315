/*
 * Builds an Android Spinner from the rows element of the control's XML and reports the user's
 * choice back as a selr index. The constructor reads the option texts and the initial selr index,
 * and adds a placeholder entry when no index is given. It sizes the spinner once by measuring it,
 * then registers itself as selection listener. The listener and CollectState both compare the
 * spinner position with _selected, the position chosen in the constructor, and shift the reported
 * index by one when the placeholder is present.
 */
package e.client.g2.controls;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import e.client.common.IControlHelper;
import e.client.g2.common.AFlowControl;
import e.client.xml.DomHelper;

import java.util.ArrayList;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class G2DropDown extends AFlowControl implements AdapterView.OnItemSelectedListener {
	G2ListAdapter _adapter;
	ArrayList<String> _items;
	Spinner _view;
	int _selected;
	boolean _hasNoSelection = false;
	private Context _context;
    int _pwidth;
    private int _height;
    private int _configuredMinWidth = 0;

	public G2DropDown(IControlHelper gui, Context context, Node xmlNode) {
		super(gui, context, xmlNode);
		_context = context;

		ArrayList<String> items = new ArrayList<String>();
		Element rowsElement = DomHelper.getChildElementByName((Element) ControlXml, "rows");
		// A missing selr yields -1, meaning nothing is preselected.
		_selected = DomHelper.getIntAttribute(rowsElement, "selr", -1);
		NodeList rows = rowsElement.getChildNodes();
		// Without a preselected row, a placeholder is put at index 0 and selected, so every real
		// row sits one position higher than its server index; for example the third r row appears
		// at spinner position 3, not 2.
		if (_selected == -1) {
			_hasNoSelection = true;
                        items.add("(Choose an item)");
			_selected = 0;
		}
		
		for (int i = 0; i < rows.getLength(); i++) {
			Node r = rows.item(i);
			// Only elements named r (in any case) become items; text nodes and other children
			// between them are skipped.
			if (r.getNodeName().equalsIgnoreCase("r")) {
				items.add(r.getTextContent());
			}
		}

		_view = new Spinner(_context);
		applyCommonProperties(_view);

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                
                _view.setAdapter(dataAdapter);
                _view.setSelection(_selected);
                
                // With UNSPECIFIED mode the 200 values are only hints, so the spinner reports the
                // size its content wants; that size is cached as the fixed height and the
                // preferred width.
                _view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.UNSPECIFIED));
                
                _height = _view.getMeasuredHeight();
                _pwidth = _view.getMeasuredWidth();
                /*
                 * Make sure the drop down is not tiny.
                 */
                if (_pwidth < 200) _pwidth = 200;
                // minWidth is converted to pixels here; CalculateMinWidth only uses it when it
                // exceeds 10.
                _configuredMinWidth = gui.ConvertDpiWidthToPixels(DomHelper.getStringAttribute(xmlNode,"minWidth",""));

                _view.setOnItemSelectedListener(this);
	}

        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            // A change event is raised only for controls that cause a post, and only when the new
            // position differs from _selected; choosing the initial entry again raises nothing.
            if (CausePost()) {
                if (_selected != _view.getSelectedItemPosition())
                    Helper.FireScreenEvent(super.getName(), "change", "");
            }
        }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

        @Override
        protected TreeMap<String, String> CollectState() {
            // Returns null while the spinner still shows the position held in _selected. Otherwise
            // selr is the spinner position, minus one when the placeholder exists: picking
            // position 2 after a placeholder reports selr 1.
            if (_selected != _view.getSelectedItemPosition()) {
                TreeMap<String,String>res = new TreeMap<String, String>();
                if (_hasNoSelection)
                        res.put("selr", Integer.toString(_view.getSelectedItemPosition()-1));
                else
                        res.put("selr", Integer.toString(_view.getSelectedItemPosition()));
                return res;
            }
            else {
                return null;
            }
        }
        
    @Override
    public int CalculateMinWidth() {
        // The configured width counts only above 10 and is capped by the preferred width: a
        // minWidth of 300 px with a measured width of 250 gives 250, while no minWidth gives the
        // floor of 10.
        if (_configuredMinWidth > 10) {
            return _configuredMinWidth > CalculatePreferedWidth() ? CalculatePreferedWidth() : _configuredMinWidth;
        } else {
            return 10;
        }
    }

    @Override
    public int CalculateMinHeight() {
        return _height;
    }
    
    @Override
    public int CalculatePreferedHeight() {
        return _height;
    }

    @Override
    public int CalculatePreferedWidth() {
        return _pwidth;
    }

    @Override
    public boolean HasFocus() {
        return false;
    }

    @Override
    public View getView() {
        return _view;
    }

}
