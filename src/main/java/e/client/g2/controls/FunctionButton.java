/*
 * Builds a control from a DOM node through AControl. It never reports focus and returns null from
 * getView.
 */
package e.client.g2.controls;

import android.content.Context;
import android.view.View;

import e.client.common.IControlHelper;
import e.client.g2.common.AControl;

import org.w3c.dom.Node;

public class FunctionButton extends AControl
{
	G2Button _view;
	
	public FunctionButton(IControlHelper helper, Context context, Node element)
	{
		super(helper, context, element);
	}
	
	@Override
	public boolean HasFocus()
	{
		return false;
	}

	@Override
	public View getView()
	{
		return null;
	}
}
