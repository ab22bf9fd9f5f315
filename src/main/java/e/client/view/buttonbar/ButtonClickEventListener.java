package e.client.view.buttonbar;

import e.client.actionbar.ActionItem;

/**
 * Interface definint which event a listener handler has to implement e.g. a click handler
 *
 */
public interface ButtonClickEventListener {

	/**
	 * "virtual" (C#-like) abstract method to be notified on Button-Click Events on ButtonBar 
	 * 
	 * @param button
	 */
	abstract void onClick(ActionItem button);

}
