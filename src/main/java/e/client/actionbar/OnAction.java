/*
 * Callback contract that takes one ActionItem.
 */
package e.client.actionbar;

public interface OnAction {
		
	public void onAction(ActionItem item);

}
