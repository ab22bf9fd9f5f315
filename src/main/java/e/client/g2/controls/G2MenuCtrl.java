/*
 * Builds a scrollable menu from an element, making one G2Button for each child element and
 * registering itself as the listener of each. A button click is passed on as a screen event on
 * this control's name, with the event name dubbleclick and the button's name.
 */
package e.client.g2.controls;

import android.content.Context;
import android.view.View;

import e.client.common.IControlHelper;
import e.client.g2.common.AFlowControl;
import e.client.g2.views.ScrollableMenuLayout;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class G2MenuCtrl extends AFlowControl implements G2ButtonListener {

	ScrollableMenuLayout _view;
	ArrayList<G2Button> _buttons = new ArrayList<G2Button>();

	public G2MenuCtrl(IControlHelper helper, Context context, Node el) {
		super(helper, context, el);

		_view = new ScrollableMenuLayout(context, helper);

		NodeList nodes = el.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = (Node)nodes.item(i);
			// Only element children become buttons; text and other node types are skipped.
			if (n.getNodeType() == Node.ELEMENT_NODE){
				G2Button c = new G2Button (helper, context, n, this);
				_buttons.add(c);
				_view.addButton(c.getView());
			}
		}
	}

	@Override
	public void onClick(G2Button button) {
		Helper.FireScreenEvent(getName(), "dubbleclick", button.getName());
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
		// Preferred size is a fixed 20000 pixels in each direction, and the minimum is a fixed 10.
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
	public View getView() {
		return _view;
	}
	
}
