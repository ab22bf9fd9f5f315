package e.client.g2.views;

/**
 * Interface definition for a callback to be invoked when a row is checked .
 */
public interface GridRowCheckedListener {

	/**
	 * Called when the given row is selected, separately from its checked state.
	 */
	public void onRowSelected(GridRowLayout group);
	
	/**
	 * Called when the checked state of a row has changed.
	 * 
	 * @param group the row whose checked state has changed
	 * @param isChecked the new checked state of the row
	 */
	public void onCheckedChanged(GridRowLayout group, boolean isChecked);
	
}
