package e.client.actionbar;

/**
 * The position is the adapter index given to setListNavigationCallbacks.
 */
public interface OnNavigationItemListener {

	/**
	 * Called when an navigation item is selected. 
	 *
	 * @param itemPosition Position of the item clicked.
	 * @return True if the event was handled, false otherwise.
	 */
    boolean onNavigationItem(int itemPosition);
	
}
