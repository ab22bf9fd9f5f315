/*
 * A form whose view is a scrollable menu, where added G2Button controls appear as menu buttons.
 */
package e.client.g2.controls;

import android.content.Context;
import android.view.View;

import e.client.common.IControl;
import e.client.common.IControlHelper;
import e.client.g2.views.ScrollableMenuLayout;

import org.w3c.dom.Node;

public class G2MenuForm extends G2Form  {
	
	ScrollableMenuLayout mMenuView;

	@Override
	public void AddControl(IControl control) {
		// Controls of any other type are dropped and never shown.
		if (control instanceof G2Button) {
			mMenuView.addButton(control.getView());
		}
		
	}
	
	public G2MenuForm(IControlHelper helper, Context context, Node el) {
		super(helper, context, el);
		
		mMenuView = new ScrollableMenuLayout(context, helper);
	}

	@Override
	public View getView() {
		return mMenuView;
	}
	
}
