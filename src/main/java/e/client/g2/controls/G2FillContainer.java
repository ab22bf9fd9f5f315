/*
 * Lays out a single flow control inside a FillLayout that reports very large preferred sizes,
 * while its minimum size is taken from that child.
 */
package e.client.g2.controls;

import android.content.Context;
import android.view.View;

import e.client.common.IControl;
import e.client.common.IControlHelper;
import e.client.g2.common.AFlowControl;
import e.client.g2.common.AFlowControlContainer;
import e.client.g2.views.FillLayout;
import e.client.xml.DomHelper;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class G2FillContainer extends AFlowControlContainer {
	FillLayout _view;
	AFlowControl _control;
	ArrayList<IControl> _controls;
	
	public G2FillContainer(IControlHelper gui, Context context, Node xmlNode) {
		super(gui, context, xmlNode);
		_controls = new ArrayList<IControl>();
		
		_view = new FillLayout(context);
		_view.setHmargin(DomHelper.getIntAttribute(xmlNode, "hmargin", 4));
		_view.setVmargin(DomHelper.getIntAttribute(xmlNode, "vmargin", 4));
	}
	
	@Override
	public void AddControl(IControl control) {
		if (control instanceof AFlowControl) {
			// Each new flow control replaces the previous one, so the list holds at most one
			// entry; other control types are ignored.
			_controls.clear();
			_controls.add(control);
			_control = (AFlowControl) control;
			_view.setControl(_control);
		}
	}

	@Override
	public ArrayList<IControl> getControls() {
		return _controls;
	}
	
	@Override
	public int CalculatePreferedWidth() {
		// The fixed preferred width and height of 200000 are far above any screen size, so the
		// container asks for all the space it can get.
		return 200000;
	}

	@Override
    public int CalculatePreferedHeight() {
		return 200000;
	}
    
    @Override
    public int CalculateMinWidth(){
    	// Minimum sizes come from the child set by AddControl, so that call has to happen before
    	// layout asks for them.
    	return _control.GetMinWidth();
    }
    
    @Override
    public int CalculateMinHeight(){
    	return _control.GetMinHeight();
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
