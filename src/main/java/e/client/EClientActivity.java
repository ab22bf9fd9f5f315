/*
 * Hosts the client UI: each screen it receives becomes action-bar session navigation, a title, and
 * action buttons or menu items, and button clicks are routed back to the action objects. A scanner
 * manager is built in onStart, receives key events through dispatchKeyEvent when wedge scanning is
 * on, and is released in onStop or onDestroy. The scanner mode is read in onPause and reapplied to
 * the next manager built in onStart. The soft keyboard is hidden on back and on form post, and is
 * shown for a focused control only when the device keyboard settings allow it.
 */
package e.client;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import e.client.actionbar.ActionItem;
import e.client.actionbar.OnNavigationItemListener;
import e.client.common.ActionTypes;
import e.client.common.IAction;
import e.client.common.IScreen;
import e.client.common.ISession;
import e.client.common.ScannerMode;
import e.client.config.DeviceSettingsKeyboard;
import e.client.scanning.ScannerHelper;
import e.client.scanning.ScannerManager;
import e.client.screen.SessionsAdapter;
import e.client.util.Log;
import e.client.view.buttonbar.ButtonBarView;
import e.client.view.buttonbar.ButtonClickEventListener;

import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

public class EClientActivity extends BaseEClientActivity  {

	/**
	 * Holds the sessions of the current screen; notify-on-change is turned off in onCreate, so
	 * every edit must be followed by an explicit notifyDataSetChanged.
	 */
	SessionsAdapter mSessions=null;
	InputMethodManager mInputManager = null;
	DeviceSettingsKeyboard mDeviceSettingsKeyboard;
    @Override
    public void onBackPressed(){
    	_clientLayout.goBack();
    	if(mInputManager.isActive())
    	{
    		if(getCurrentFocus()!= null)
    		{
    			mInputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    		}
    	}
    }
    
    ScannerManager mScannerManager;
    /**
     * Saved by onPause from the live manager and reapplied in onStart; null until the first pause.
     */
    ScannerMode mScannerMode;
    ScannerHelper mScannerHelper;
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
    	if (this.mScannerHelper.isScanningEnabled() && this.mScannerManager != null && this.mScannerManager.isWedgeScannerEnabled()) {
    		if(this.mScannerManager.onWedgeScannerEvent(event)){
    			return true;
    		}
    	}
    	return super.dispatchKeyEvent(event);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.mScannerHelper = new ScannerHelper(this);
    	mInputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	
    	mSessions=new SessionsAdapter(this);
    	mSessions.setNotifyOnChange(false);

        _actionbar.setDisplayShowHomeEnabled(true);
        _actionbar.setListNavigationEnabled(false);
        _actionbar.setDisplayShowTitleEnabled(false);
        
        // Selecting a session refreshes the list and fires that session; the index is used
        // directly against the adapter, so it follows the order in which handleNewScreen added the
        // sessions.
        _actionbar.setListNavigationCallbacks(mSessions, new OnNavigationItemListener(){
			@Override
			public boolean onNavigationItem(int index)
			{
				ISession session = mSessions.getItem(index);
				mSessions.notifyDataSetChanged();
				session.fire();
				return true;
			}});
        
        mDeviceSettingsKeyboard = new DeviceSettingsKeyboard(this);
        this.getButtonBar().addButtonClickEventListener(new ButtonClickEventListener(){
	
			@Override
			public void onClick(ActionItem action) {
				EClientActivity.this.onActionSelected(action);
			}
        	
        });
    }
    
    /**
     * Does nothing when scanning is disabled; when it is enabled, onStart must already have built
     * mScannerManager.
     */
    public void SetScannerMode(ScannerMode scannerMode) {
    	if(this.mScannerHelper.isScanningEnabled())
    	{
    		mScannerManager.setScannerMode(scannerMode);
    	}
	}
    
    @Override
	protected void onStart() {
		super.onStart();
		// Builds a manager when none exists, or replaces it on every start when scanning is
		// enabled and ValtaLor is not. The mode saved in onPause is applied to the new one.
		if (this.mScannerManager == null || (this.mScannerHelper.isScanningEnabled() && !this.mScannerHelper.isValtaLorScanningEnabled())) {
			// When the saved mode is Off and an old manager exists, Off is applied to that old
			// manager before it is replaced.
			if (this.mScannerMode == ScannerMode.Off && this.mScannerManager != null) {
				this.mScannerManager.setScannerMode(this.mScannerMode);
			}
			this.mScannerManager = new ScannerManager(EClientActivity.this, _clientLayout,  _clientLayout.getExtraInformationRegistrar(), _clientLayout);
			this.mScannerManager.setScannerMode(mScannerMode);
			this.mScannerManager.InitializeScannerSupport();
		}
	}


	@Override
    protected void onStop() {
    	// A ValtaLor manager is kept across stop/start and released only in onDestroy.
    	if (this.mScannerHelper.isScanningEnabled() && !this.mScannerHelper.isValtaLorScanningEnabled()) {
    		this.disposeResources();
    	}
    	super.onStop();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// The mode is read only while the manager exists, so it survives a stop that sets the
    	// manager to null.
    	if(this.mScannerHelper.isScanningEnabled() && this.mScannerManager != null) {
    		this.mScannerMode = this.mScannerManager.getScannerMode();
    	}
    }
    
    @Override
    protected void onDestroy() {
    	this.disposeResources();
    	super.onDestroy();
    }
    
    /**
     * Unregisters scanner support and cleans up before dropping the reference; the null check lets
     * both onStop and onDestroy call it.
     */
    private void disposeResources() {
    	if (this.mScannerManager != null) {
    		this.mScannerManager.RemoveScannerSupport();
    		this.mScannerManager.cleanUp();
    		this.mScannerManager = null;
    	}
    }    
    @Override
    protected void onResume() {
    	super.onResume();
    }

	@Override
	void onFormPost(boolean keepActionBarTitle){
		if(mInputManager.isActive())
		{
			if(getCurrentFocus()!= null)
			{
				mInputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}	
		if(!keepActionBarTitle)
		{
	        _actionbar.setTitle(getResources().getString(R.string.loading));
	        mSessions.setTitle(getResources().getString(R.string.loading));
		}
        mSessions.notifyDataSetChanged();
	}


	@Override
    void handleNewScreen(IScreen screen){
    	
    	// After a rotation, the first screen that arrives triggers recreate() instead of being
    	// shown, and the flag is cleared so the next screen is handled normally.
    	if(_isDoingOrientationChange)
    	{
    		_isDoingOrientationChange=false;
    		recreate();
    		return;
    	}
    	if(screen == null)
    	{
    		Log.d("ICSActivity","New screen NULL");
    		super.handleNewScreen(screen);
    	}
    	else{
    		Log.d("ICSActivity","New screen "+screen.getName());
    		try{
    			super.handleNewScreen(screen);
    			// The session list is rebuilt from scratch, and the finally block notifies the
    			// adapter even if the base handler or the loop throws.
    			mSessions.clear();
    			if (screen != null)
    			{
        			if(screen.getSessions() != null)
        			{
	        			for (int i = 0; i < screen.getSessions().getSize(); i++)
	        			{
	        				ISession session = screen.getSessions().get(i);
	        				mSessions.add(session);
	        			}
        			}
        			// With at least one session, the sessions appear as list navigation and the
        			// selection follows the screen's selected index; with none, the screen text
        			// appears as a plain title. Both paths turn off the home-as-up indicator.
        			if(mSessions.getCount()>0){
			    		mSessions.setTitle(screen.getText());
			            _actionbar.setDisplayShowTitleEnabled(false);
			    		_actionbar.setListNavigationEnabled(true);
			            // The selection is set only when it differs from the one currently shown.
			            if(_actionbar.getSelectedNavigationIndex()!= screen.getSessions().getSelectedIndex()){
			            	_actionbar.setSelectedNavigationItem(screen.getSessions().getSelectedIndex());
			            }
			            _actionbar.setDisplayHomeAsUpEnabled(false);
    			    }else{
    			    	_actionbar.setDisplayShowTitleEnabled(true);
    			    	_actionbar.setTitle(screen.getText());
    			        _actionbar.setListNavigationEnabled(false);
    			        _actionbar.setDisplayHomeAsUpEnabled(false);
    			    }
        			// The keyboard is toggled with SHOW_IMPLICIT only for screens that have a
        			// focused control and only when the keyboard settings permit it.
        			if(screen.hasFocusedControl() && shouldShowSoftKeyboard())
        			{
        				mInputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        			}
    			}
    		}
    		finally{
	    		mSessions.notifyDataSetChanged();
	    		Log.d("ICSActivity","New screen "+screen.getName()+" handled");
    		}
    	}
    }
	
	private boolean shouldShowSoftKeyboard()
	{
		boolean result = true;
		boolean bShowKeyboard = mDeviceSettingsKeyboard.getAutoShowSoftKeyboard(true);
		
		if(!bShowKeyboard)
		{
			result = false;
		}
		else
		{
			boolean bHideIfHardwareKeyboardAvailable = mDeviceSettingsKeyboard.getHideIfHardwareOneExists(true);
			if(isHardwareKeyboardAvailable() && bHideIfHardwareKeyboardAvailable)
			{
				result = false;
			}
		}
		return result;
	}

	private boolean isHardwareKeyboardAvailable() {
		// Any keyboard type other than KEYBOARD_NOKEYS counts as a hardware keyboard.
		Configuration config = getResources().getConfiguration();
		return (config.keyboard != Configuration.KEYBOARD_NOKEYS);
	}
	
	
	@Override
	void displayActions(ArrayList<IAction> actions){
	
		ButtonBarView buttonBar = getButtonBar();
		_actionbar.clearActions();
		buttonBar.clearButtons();
		if(actions != null)
		{
			for(IAction action : actions)
			{
				ActionItem item = new ActionItem();
				item.Name= action.getName();
				item.Text=action.getText();
				item.Image = action.getImage();
				item.Tag = action;
				// Tag keeps the source action so that onActionSelected can call it back.
				item.DisplayAsAction=(action.getType()!= ActionTypes.Menu);
				item.Enabled=action.isEnabled();	
				if(item.DisplayAsAction){
					buttonBar.addButton(item);
				}
				else
				{
					_actionbar.addAction(item);
				}
			}
		}
		_actionbar.updateActions();
	}
	
	@Override
	public boolean onActionSelected(ActionItem item){
		if(item.Tag instanceof IAction)
		{
			((IAction)item.Tag).onClick(null);
		}
		return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		if(_currentOrientation!=newConfig.orientation)
		{
			if(_isDoingOrientationChange)
			{
				return;
			}
			try
			{
				_isDoingOrientationChange = true;
				_clientLayout.fireUpdateTerminalInfoEvent(newConfig.orientation);
			}
			catch(ParserConfigurationException exc){
				Log.e("ConfigurationChanged", exc.toString());
			}
		}
	}

	@Override
	public void onUpdateError() {
		
	}

	@Override
	public void onStartedApkInstallation() {
		// Records that an APK installation has started; the other update callbacks change no
		// state.
		_IsApkInstallationStarted = true;		
	}

	@Override
	public void onInstallationFinished() {
		
	}

	@Override
	public void onDownloadCancelled() {
		
	}

	@Override
	public void onDownloadedFilesFinished() {
		
	}

	@Override
	public void onDisplayError(String errorMessage) {
	}

	@Override
	public void onDoCheckForUpdate() {
		
	}

}
