/*
 * Implements the action bar helper on the platform ActionBar, and most setters pass straight
 * through. Actions in mActions become menu items whose id is their list index. A selection is
 * mapped back by that index to onActionSelected, and the home button goes to onHome. updateActions
 * invalidates the options menu, so onCreateOptionsMenu rebuilds the items from the current list.
 */
package e.client.actionbar;

import android.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SpinnerAdapter;

public class ActionbarHoneyComb extends ActionbarHelper {
	
	public ActionbarHoneyComb(ActionbarActivity activity) {
		super(activity);
		// Fetched once. The helper is created in the activity's onCreate after super.onCreate.
		_actionbar = this.mActivity.getActionBar();
	}
	
	ActionBar _actionbar;
	
	@Override
	public void setDisplayShowTitleEnabled(boolean displayShowTitle) {
		_actionbar.setDisplayShowTitleEnabled(displayShowTitle);
	}

	OnNavigationItemListener _navlistener;
	
	@Override
	public void setListNavigationCallbacks(SpinnerAdapter adapter, OnNavigationItemListener listener) {
		// The listener is stored in a field, so the adapter callback always calls the most
		// recently set listener.
		_navlistener = listener;
		_actionbar.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				return _navlistener.onNavigationItem(itemPosition);
			}
		});
	}
	
	@Override
	public void setTitle(String title) {
		_actionbar.setTitle(title);
	}

	@Override
	public void setSubtitle(String subtitle) {
		_actionbar.setSubtitle(subtitle);
	}
	
	@Override
	public void setDisplayShowHomeEnabled(boolean displayShowHome) {
		_actionbar.setDisplayShowHomeEnabled(displayShowHome);

	}

	@Override
	public void setListNavigationEnabled(boolean enabled) {
		// true switches the bar to dropdown list navigation, and false returns it to standard
		// mode.
		if (enabled) {
			_actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		} else {
			_actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);			
		}
	}

	@Override
	public void setDisplayHomeAsUpEnabled(boolean enabled) {
		_actionbar.setDisplayHomeAsUpEnabled(enabled);
	}

	@Override
	public void setSelectedNavigationItem(int position) {
		_actionbar.setSelectedNavigationItem(position);		
	}
	
	@Override
	public int getSelectedNavigationIndex() {
		return _actionbar.getSelectedNavigationIndex();
	}

	@Override
	public void updateActions() {
		mActivity.invalidateOptionsMenu();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int index = 0; index < this.mActions.size(); index++) {
			mActions.size();
			ActionItem item = this.mActions.get(index);
			
			// The list index serves as both item id and order, so onOptionsItemSelected can find
			// the ActionItem again with mActions.get(id). For example, the third action gets id 2.
			MenuItem menuitem = menu.add(0, index, index, item.Text);
			menuitem.setTitle(item.Text);
			menuitem.setTitleCondensed(item.Text);
			if (item.Image != null) menuitem.setIcon(item.Image);
			menuitem.setEnabled(item.Enabled);
			if (item.DisplayAsAction)
				menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			else
				menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the home/up button. Any other id is taken as an index into
		// mActions, so the list must not change between building the menu and the click.
		if (item.getItemId() != android.R.id.home)
			mActivity.onActionSelected(this.mActions.get(item.getItemId()));
		else
			mActivity.onHome();
		
		// The base helper returns false, so the activity reports every selection as not consumed.
		return super.onOptionsItemSelected(item);
	}
}
