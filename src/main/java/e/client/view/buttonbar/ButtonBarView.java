package e.client.view.buttonbar;

import e.client.actionbar.ActionItem;

/**
 * Interfcae defining what a ButtonBarView should implement. Especially: adding/removing buttons
 *
 */
public interface ButtonBarView {

	/**
	 * Method defining, how to clear/remove all buttons from the ButtonBar
	 */
	public abstract void clearButtons();

	/**
	 * Method defining, how to add a custom button
	 * 
	 * @param button - ActionItem to add 
	 */
	public abstract void addButton(ActionItem button);

	/**
	 * Method defining, how to (delegate-) add a (Click) event listener to the ButtonBarView
	 * 
	 * @param listener - To be notify click events of buttons of ButtonBarView
	 */
	public abstract void addButtonClickEventListener(
			ButtonClickEventListener listener);

	/**
	 * Method defining, how to remove an event listener from the ButtonBarView
	 * 
	 * @param listener - To be notify click events of buttons of ButtonBarView
	 */
	public abstract void removeButtonClickEventListener(
			ButtonClickEventListener listener);

}
