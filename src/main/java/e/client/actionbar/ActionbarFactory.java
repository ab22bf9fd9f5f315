/*
 * Supplies the action bar helper, always the platform ActionBar implementation.
 */
package e.client.actionbar;

public class ActionbarFactory {

	public static ActionbarHelper Create(ActionbarActivity activity) {
		return new ActionbarHoneyComb(activity);
	}
	
}
