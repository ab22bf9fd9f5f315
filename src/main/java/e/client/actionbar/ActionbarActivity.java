/*
 * Base activity that sends its action bar work to an ActionbarHelper created in onCreate. The
 * content view, options-menu callbacks and post-create are all forwarded to that helper.
 * Subclasses receive the chosen actions through onActionSelected and the home button through
 * onHome. Every forwarder uses the helper, so none of them may run before this class's onCreate.
 */
package e.client.actionbar;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public abstract class ActionbarActivity extends Activity {

	protected ActionbarHelper _actionbar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created after super.onCreate so the helper can fetch the activity's action bar. A
		// subclass must call setContentView only after this line has run.
		_actionbar = ActionbarFactory.Create(this);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		_actionbar.onPostCreate(savedInstanceState);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#setContentView(int)
	 */
	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		_actionbar.setContentView(layoutResId);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) { _actionbar.onPrepareOptionsMenu(menu); return super.onPrepareOptionsMenu(menu); }

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { _actionbar.onCreateOptionsMenu(menu); return super.onCreateOptionsMenu(menu); }

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { return _actionbar.onOptionsItemSelected(item); }
	
	
	
	// Action selection
	
	public abstract boolean onActionSelected(ActionItem action);

	/**
	 * By default the home button is ignored. ActionbarHoneyComb does not read the returned value.
	 */
	public boolean onHome() { return false; }
}
