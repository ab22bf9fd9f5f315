/*
 * Wraps an Android CheckBox whose initial state comes from the node's PROP_CHECKED attribute and
 * is remembered as the server's value. getState reports the checked flag only when the box differs
 * from that value. Each toggle fires a change event when CausePost() allows it. The view is
 * measured once at construction, and all four size getters return that measurement.
 */
package e.client.g2.controls;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import e.client.common.IControlHelper;
import e.client.g2.common.AFlowControl;
import e.client.g2.common.G2Constants;
import e.client.xml.DomHelper;

import java.util.TreeMap;

import org.w3c.dom.Node;

public class G2CheckBox extends AFlowControl implements OnCheckedChangeListener
{
	CheckBox _view;
	boolean _checkedOnServer = false;
	
	public G2CheckBox(IControlHelper helper, Context context, Node element)
	{
		super(helper, context, element);

		_view = new CheckBox(context);
		// Only the value 1 checks the box. A missing attribute defaults to 0, which leaves it
		// unchecked.
		_view.setChecked(DomHelper.getIntAttribute(element, G2Constants.PROP_CHECKED, 0) == 1);

		_checkedOnServer = _view.isChecked();
		
		applyCommonProperties(_view);
		_view.measure(0, 0);
		
		// The listener is attached after setChecked, so setting the initial value does not fire a
		// change event.
		_view.setOnCheckedChangeListener(this);
	}
	
	@Override
	public TreeMap<String, String> getState()
	{
		TreeMap<String, String> itemState;

		// _checkedOnServer is set only in the constructor. For example, if the server sent 0 and
		// the user checks the box, the result is {chk: "1"}. If the user unchecks it again, the
		// base state is returned.
		if(_checkedOnServer != _view.isChecked())
		{
			itemState = new TreeMap<String, String>();
			itemState.put(G2Constants.PROP_CHECKED, (_view.isChecked() ? "1" : "0"));
		}
		else
		{
			itemState = super.getState();
		}

		return itemState;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if(CausePost())
		{
			// The event carries the new state as "1" or "0" together with the control's name.
			CommonProperties.getHelper().FireScreenEvent(CommonProperties.getName(), G2Constants.EVENT_CHANGE, isChecked ? "1" : "0");
		}		
	}

	@Override
	public boolean HasFocus()
	{
		return _view.hasFocus();
	}

	@Override
	public int CalculatePreferedWidth()
	{
		return _view.getMeasuredWidth();
	}

	@Override
	public int CalculatePreferedHeight()
	{
		return _view.getMeasuredHeight();
	}

	@Override
	public int CalculateMinWidth()
	{
		return _view.getMeasuredWidth();
	}

	@Override
	public int CalculateMinHeight()
	{
		return _view.getMeasuredHeight();
	}

	@Override
	public View getView()
	{
		return _view;
	}
}
