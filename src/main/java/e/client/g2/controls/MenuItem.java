/*
 * Represents a menu entry read from a configuration node; it has no view of its own and acts
 * through its helper. Clicking it fires a screen event, and isEquals lets callers tell whether two
 * actions would look and behave the same. Its toggled state comes from the node's "chk" attribute,
 * and its group number is set from outside.
 */
package e.client.g2.controls;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import e.client.common.ActionTypes;
import e.client.common.IAction;
import e.client.common.IControlHelper;
import e.client.common.ResourceInfo;
import e.client.common.ResourceLoadedCallback;
import e.client.g2.common.AControl;
import e.client.xml.DomHelper;

import org.w3c.dom.Node;

public class MenuItem extends AControl implements IAction, ResourceLoadedCallback 
{
	int _group = 0;
	boolean _Toggled = false;
	
	public String getText() {
		return CommonProperties.getText();
	}

	public MenuItem(IControlHelper helper, Context context, Node node) {
		super(helper, context, node);
		_Toggled = DomHelper.getBoolAttribute(node, "chk", false);
	}

		public ActionTypes getType() {

		return ActionTypes.Menu;
	}

	/**
	 * Compares type, text, name, toggled and enabled state, post behavior and image, stopping at
	 * the first difference; the image is compared by reference, and the other action's text and
	 * name must not be null.
	 */
	public boolean isEquals(IAction action) {
		if (action.getType() != getType()) {
			return false;
		}
		
		if (!action.getText().equals(getText())) {
			return false;
		}

		if (!action.getName().equals(getName())) {
			return false;
		}

		if (action.getToggled() != getToggled()) {
			return false;
		}
		

		if (action.isEnabled() != isEnabled()) {
			return false;
		}


		if (action.CausePost() != CausePost()) {
			return false;
		}

		if (action.getImage() != getImage()) {
			return false;
		}

		return true;
	}

	@Override
	public void onResourceFailedToLoad(ResourceInfo info) {
		// A failed resource is recorded in the helper storage under its name with a null value.
		Helper.putToStorage(info.Name,null);
	}

	@Override
	public void onClick(View sender) {
		// The click is reported as a "dubbleclick" event on this item's name with an empty
		// argument.
		CommonProperties.getHelper().FireScreenEvent(CommonProperties.getName(), "dubbleclick", "");
	}

	@Override
	public void onResourceLoaded(ResourceInfo info) {
		

		
	}

	@Override
	public boolean isEnabled() {
		return CommonProperties.isEnabled();
	}

	@Override
	public boolean HasFocus() {
		return false;
	}
	
	@Override
	public void InitDone() {
		
	}
	public void onImageLoaded(String key, BitmapDrawable image) {
		
		
	}
	public int getGroup() {
		return this._group;
	}
	public void setGroup(int group) {
		this._group = group; 
		
	}
	@Override
	public BitmapDrawable getImage() {
		return null;
	}
	@Override
	public boolean getToggled() {
		return _Toggled;
	}
	@Override
	public View getView() {
		return null;
	}
}
