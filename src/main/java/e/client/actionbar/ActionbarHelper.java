package e.client.actionbar;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;

/**
 * Base class for actionbar implementations used by ActionbarActivity.
 */
public abstract class ActionbarHelper {

	protected ActionbarActivity mActivity;

	/**
	 * List order matters: ActionbarHoneyComb uses each action's index as its menu item id. After
	 * changing the list, call updateActions before the next selection.
	 */
	protected ArrayList<ActionItem> mActions = new ArrayList<ActionItem>();
	
	public ActionbarHelper(ActionbarActivity activity) {
		mActivity = activity;
	}
	
	public void setContentView(int layoutResId) { }

	/** Sets if title should be displayed */
	public abstract void setDisplayShowTitleEnabled(boolean displayShowTitle);
		
	/** Sets item that should be displayed on the dropdown navigation panel */
	public abstract void setSelectedNavigationItem(int position);
	
	/** Gets the index of currently selected navigation dropdown item  */
	public abstract int getSelectedNavigationIndex();
	
	/** Sets set of items displayed on """dropdown navigation bar""" */
	public abstract void setListNavigationCallbacks(SpinnerAdapter adapter, OnNavigationItemListener listener);

	/** Sets mode for navigation to list */
	public abstract void setListNavigationEnabled(boolean enabled);

	/** Sets if navigation to home should be displayed */
	public abstract void setDisplayShowHomeEnabled(boolean displayShowHome);

	/** Sets if home appears as up navigation */
	public abstract void setDisplayHomeAsUpEnabled(boolean enabled);
	
	public abstract void setTitle(String title);
	
	public abstract void setSubtitle(String subtitle);
	
	
	
	
	
	/**
	 * addAction and clearActions change only the list; call updateActions to refresh the visible
	 * menu.
	 */
	public void addAction(ActionItem action) {
		mActions.add(action);
	}
	
	public void clearActions() {
		mActions.clear();
	}
	
	public void setActions(ArrayList<ActionItem> actions) {
		// Keeps the caller's list itself, so later changes the caller makes to it alter the
		// actions too.
		this.mActions = actions;
		updateActions();
	}
	
	public abstract void updateActions();

	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Base defaults return false; subclasses override what they support.
		return false;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
	
	public void onPostCreate(Bundle savedInstanceState) { }
}
