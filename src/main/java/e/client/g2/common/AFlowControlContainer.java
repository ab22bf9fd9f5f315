/*
 * Flow control that holds child controls. The screen-loaded and screen-closed hooks are passed to
 * each child in getControls order, so getControls must return a non-null list.
 */
package e.client.g2.common;

import android.content.Context;

import e.client.common.IControl;
import e.client.common.IControlContainer;
import e.client.common.IControlHelper;

import java.util.ArrayList;

import org.w3c.dom.Node;

public abstract class AFlowControlContainer 
	extends AFlowControl 
	implements IControlContainer {

	public AFlowControlContainer(IControlHelper helper, Context context, Node xml) {
		super(helper, context, xml);
		
	}

	public void AfterScreenLoaded(){
		for(IControl control:getControls())
			control.AfterScreenLoaded();
	}
	
	public void AfterScreenClosed(){
		for(IControl control:getControls())
			control.AfterScreenClosed();
	}
	
	public abstract void AddControl(IControl control);
	public abstract ArrayList<IControl> getControls();
	
	
}
