/*
 * Start screen that lists the configured systems to connect to, with actions for systems, function
 * keys, preferences, a barcode test and about. onCreate sets up logging and orientation, builds
 * the action bar and moves settings out of older storage layouts. onResume refreshes scanner
 * state, handles a begun auto-update, pulls settings files from the public folder on Android O and
 * later, applies any app config and rebuilds the list. Protected actions first pass a
 * settings-access login whose request code is the action id, so a successful result replays that
 * action.
 */
package e.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import e.client.actionbar.ActionItem;
import e.client.actionbar.ActionbarActivity;
import e.client.autoupdate.AutoUpdateHelper;
import e.client.autoupdate.MdmUpdateException;
import e.client.autoupdate.MdmUpdateManager;
import e.client.common.LoginMode;
import e.client.config.AppConfigHandler;
import e.client.config.ApplicationSystemSettings;
import e.client.config.BaseSettings;
import e.client.config.DeviceSettingsAutoUpdate;
import e.client.config.DeviceSettingsConnection;
import e.client.config.DeviceSettingsFunctionKeys;
import e.client.config.DeviceSettingsGrid;
import e.client.config.DeviceSettingsLogging;
import e.client.config.DeviceSettingsRegional;
import e.client.config.DeviceSettingsScannerHoneywell;
import e.client.config.DeviceSettingsScannerMotorola;
import e.client.config.DeviceSettingsScannerUse;
import e.client.config.DeviceSettingsScannerWedge;
import e.client.config.DeviceSettingsScannerZebra;
import e.client.config.DeviceSettingsScreen;
import e.client.config.DeviceSettingsSounds;
import e.client.config.SystemAdapter;
import e.client.config.SystemInfo;
import e.client.config.SystemInfoView;
import e.client.config.SystemSettings;
import e.client.scanning.ScannerHelper;
import e.client.screen.ClientHelper;
import e.client.util.Log;

import java.io.File;
import java.util.ArrayList;

public class ChooseSystemsActivity extends ActionbarActivity implements AdapterView.OnItemClickListener {
   /**
    * Action ids double as request codes for the settings-access login, so onActivityResult can
    * replay the same action; they must stay distinct.
    */
   final static int MANAGE_SYSTEMS = 1;
   final static int ABOUT = 2;
   final static int PREFERENCES = 3;
   final static int TEST_BARCODE = 4;
   final static int MANAGE_FUNCTION_KEYS = 5;
   
   private final static String Log_Tag = "ChooseSystemsActivity";
   
   ScannerHelper mScannerHelper;
   ListView mSystemList;
   ActionItem mTestBarcode;
   
   ApplicationSystemSettings mApplicationSystemSettings;

   @Override
   public void onCreate(Bundle savedInstanceState) {       
	
      super.onCreate(savedInstanceState);
      
      // Logging is set up before the later steps so that failures in legacyCleanUp can reach the
      // log file.
      initAtStart();
 
      mScannerHelper = new ScannerHelper(this);
      
      setTitle(R.string.system_connect_caption);
      
      setContentView(R.layout.choose_system);
      mSystemList = (ListView) findViewById(R.id.systems);
      // SRC_IN keeps the selector's shape but replaces its colour with the pressed colour.
      mSystemList.getSelector().setColorFilter(getResources().getColor(R.color.pressed), PorterDuff.Mode.SRC_IN);
      
      mApplicationSystemSettings = new ApplicationSystemSettings(this, true);
      
      mSystemList.setOnItemClickListener(this);
      
      ActionItem manageSystems = new ActionItem();
      manageSystems.Id = MANAGE_SYSTEMS;
      manageSystems.Text = getResources().getString(R.string.manage_systems);
      
      ActionItem manageFunctionKeys = new ActionItem();
      manageFunctionKeys.Id = MANAGE_FUNCTION_KEYS;
      manageFunctionKeys.Text = getResources().getString(R.string.manage_function_keys);
      
      ActionItem about = new ActionItem();
      about.Id = ABOUT;
      about.Text = getResources().getString(R.string.about);
      
      ActionItem Preferences = new ActionItem();
      Preferences.Id = PREFERENCES;
      Preferences.Text = getResources().getString(R.string.preferences);
      
      // Kept in a field, unlike the other actions, because onResume enables or disables it from
      // the scanner state.
      mTestBarcode = new ActionItem();
      mTestBarcode.Id = TEST_BARCODE;
      mTestBarcode.Text = getResources().getString(R.string.test_barcode);
      
      _actionbar.addAction(manageSystems);
      _actionbar.addAction(manageFunctionKeys);
      _actionbar.addAction(Preferences);
      _actionbar.addAction(mTestBarcode);
      _actionbar.addAction(about);
      
      legacyCleanUp();
      backwardCompatibilityCleanUp();
   }

   private void initAtStart() {
	   initializeLogging();
	   ClientHelper.setOrientationMode(this);
   }

   /**
    * Migrates settings in two stages. First the device and terminal files and the system settings
    * move out of the legacy X2 location and the old folder is removed. Then, if the combined
    * legacy device file still exists, each settings group copies its part into its own file before
    * that file is deleted. An exception stops the remaining steps and is logged and shown as a
    * toast; earlier steps are not undone.
    */
   private void legacyCleanUp() {
      try {
         BaseSettings.MoveSettingsFromLegacyX2Location(this, "device.settings");
         BaseSettings.MoveSettingsFromLegacyX2Location(this, "terminal.settings");
         SystemSettings settings = new SystemSettings(this);
         settings.moveSettingsFromLegacyX2Location();
         BaseSettings.RemoveLegacySettingsFolder();
         
         // split the legacy device settings file into one file per settings group, then delete it
         if (BaseSettings.LegacyStorageFileExists(this, "device.settings")) {
        	 DeviceSettingsScannerUse.MoveSettingsToOwnFileFromLegacyFile(this);
         	DeviceSettingsScannerHoneywell.MoveSettingsToOwnFileFromLegacyFile(this);
         	DeviceSettingsScannerZebra.MoveSettingsToOwnFileFromLegacyFile(this);	
         	DeviceSettingsScannerMotorola.MoveSettingsToOwnFileFromLegacyFile(this);
         	DeviceSettingsRegional.MoveSettingsToOwnFileFromLegacyFile(this);
         	DeviceSettingsLogging.MoveSettingsToOwnFileFromLegacyFile(this);
         	DeviceSettingsSounds.MoveSettingsToOwnFileFromLegacyFile(this);
         	DeviceSettingsScreen.MoveSettingsToOwnFileFromLegacyFile(this);
         	DeviceSettingsGrid.MoveSettingsToOwnFileFromLegacyFile(this);
         	DeviceSettingsConnection.MoveSettingsToOwnFileFromLegacyFile(this);
         	DeviceSettingsAutoUpdate.MoveSettingsToOwnFileFromLegacyFile(this);
         	DeviceSettingsFunctionKeys.MoveSettingsToOwnFileFromLegacyFile(this);
         	DeviceSettingsScannerWedge.MoveSettingsToOwnFileFromLegacyFile(this);
         	// Reached only after every group has copied its part, so if a move throws, the
         	// combined file survives and the next onCreate sees it and tries again.
         	BaseSettings.LegacyDeleteStorageFile(this, "device.settings");
         }
      } catch (Exception e) {
    	  Log.e("ChooseSystemsActivity", "Error cleaning up legacy files and folders.", e);
    	  Toast.makeText(this, "Error cleaning up legacy files and folders. " + e.getMessage(), Toast.LENGTH_LONG).show();
      }
   }
   
   private void backwardCompatibilityCleanUp() {
	   DeviceSettingsScannerUse.backwardCompatibilityCleanUp(this);
   }
   
   @Override
	protected void onResume() {
	   super.onResume();

	   // reflect current scanner state in actionbar
      if( mScannerHelper.isScanningEnabled() ) {
         mTestBarcode.Enabled = true;
      } else {
         mTestBarcode.Enabled = false;
      }
      
      // Rebuilds the options menu so the changed Enabled flag on the test barcode action is
      // reflected.
      invalidateOptionsMenu();
      
		// A set flag means an update was started and this screen came back up, so the flag is
		// cleared first, then the downloaded APK is deleted and the user is told.
		if (AutoUpdateHelper.UpdateStarted) {
			AutoUpdateHelper.UpdateStarted = false;
			AutoUpdateHelper.deleteDownloadedApkFile(this);
			Toast.makeText(this, getString(R.string.update_logged_out_due_to_cancel), Toast.LENGTH_LONG).show();
		}

		// Runs only on API level 26 (Android O) and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			checkAndUpdateFilesFromPublicFolder();
		}
      
      // Repeated on every resume so that logging and orientation follow settings changed on other
      // screens.
      initAtStart();
      ArrayList<SystemInfo> systems = mApplicationSystemSettings.fetchAllSystems();
      
      AppConfigHandler appConfiger = new AppConfigHandler(systems, this);
      // After app config is applied the systems are fetched again so the list shows what the
      // config wrote.
      if(appConfiger.haveAppConfig()) {
    	  appConfiger.applyAppConfig();
    	  systems = mApplicationSystemSettings.fetchAllSystems();
      }

      SystemAdapter systemAdapter = new SystemAdapter(this, systems, "(tap to connect)");
      mSystemList.setAdapter(systemAdapter);
	}
	
   @Override
   protected void onDestroy() {
      super.onDestroy();
   }
   
	@Override
	public void onBackPressed() {
		// Back opens the home screen instead of finishing this activity, so the start screen stays
		// in its task.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

	}

	public void onClick(View v) {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The cast assumes the adapter's rows are SystemInfoView instances.
		SystemInfoView systemView = (SystemInfoView)view;
		
		Intent i;
		// Any login mode other than UserPassword goes to the OpenID login.
		if( systemView.getSystem().LoginMode == LoginMode.UserPassword ) {
		    i = new Intent(this, LoginUserPasswordActivity.class);
		} else {
		    i = new Intent(this, LoginOpenIdActivity.class);
		}
		
		Bundle b = new Bundle();
		// The chosen system travels as a Serializable extra under the key "SystemInfo".
		b.putSerializable("SystemInfo", systemView.getSystem());
		i.putExtras(b);
		startActivity(i);
	}
	
	@Override
	public boolean onActionSelected(ActionItem action) {
		// Always reports the action as handled; an unknown id matches no branch in
		// startActivityByID and does nothing.
		startActivityByID(action.Id);
		return true;
	}

	/**
	 * MANAGE_SYSTEMS, MANAGE_FUNCTION_KEYS and PREFERENCES need settings access held by the
	 * application object, and without it open the settings-access login instead; ABOUT and
	 * TEST_BARCODE open directly. Example: choosing Preferences without access starts the login
	 * with request code 3. On RESULT_OK, onActivityResult calls this again with 3 and, if access
	 * is now held, PreferencesActivity opens; if not, the login is shown again.
	 */
	private void startActivityByID(int actionId) {
		if( actionId == MANAGE_SYSTEMS ) {
		   if( !((X2App)getApplication()).getHasSettingsAccess() ) {
			   initializeSystemSettingsAccessLoginScreen(MANAGE_SYSTEMS);
		   } else {
			   Intent i = new Intent(this, EditSystemOverviewActivity.class);
		      startActivity(i);
		   }
		} else if( actionId == MANAGE_FUNCTION_KEYS ) {
		   if( !((X2App)getApplication()).getHasSettingsAccess() ) {
			   initializeSystemSettingsAccessLoginScreen(MANAGE_FUNCTION_KEYS);
		   } else {
			   Intent i = new Intent(this, EditFunctionKeysOverviewActivity.class);
		      startActivity(i);
		   }
		} else if( actionId == ABOUT ) {
			Intent i = new Intent(this, AboutActivity.class);
			startActivity(i);
		} else if( actionId == PREFERENCES ) {
		   if( !((X2App)getApplication()).getHasSettingsAccess() ) {
			   initializeSystemSettingsAccessLoginScreen(PREFERENCES);         
		   } else {
		      Intent i = new Intent(this, PreferencesActivity.class);
		      startActivity(i);
		   }
		} else if( actionId == TEST_BARCODE ) {
			Intent i = new Intent(this, TestBarcodeActivity.class);
			startActivity(i);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	   
	   super.onActivityResult(requestCode, resultCode, data);
	   
	   // Any RESULT_OK is taken as a finished settings-access login, and its request code is used
	   // as the action id; only ids matching an action do anything.
	   if( resultCode  == Activity.RESULT_OK ) {
	      startActivityByID( requestCode );
	   }
	}
	
	private void initializeLogging() {
		DeviceSettingsLogging deviceSettings = new DeviceSettingsLogging(this);
		boolean enableLogging = deviceSettings.getEnableLogging(true);
		// When logging is enabled, output goes to log.txt in the app's external files directory at
		// verbose level; when it is disabled, the priority is set to DISABLED.
		if (enableLogging) {
			Log.open(this.getExternalFilesDir("") + File.separator + "log.txt", Log.VERBOSE, 1000000);
		} else {
			Log.setCurrentPriority(Log.DISABLED);
		}   
	}
	
	private void initializeSystemSettingsAccessLoginScreen(int actionId) {
	   Intent i = new Intent(this, SettingsAccessLoginActivity.class);
	   // The action id is used as the request code so that onActivityResult knows which action to
	   // resume.
	   startActivityForResult(i, actionId);
	}
	
	/**
	 * MdmUpdateException and any other exception are reported separately but handled alike:
	 * logged, shown as a toast and not rethrown, so onResume goes on to build the system list.
	 */
	private void checkAndUpdateFilesFromPublicFolder() {
		try {
			MdmUpdateManager.checkAndUpdate(this);
		}
		catch (MdmUpdateException ex) {
			Log.e(Log_Tag, "Error when checking and updating for updated settings files in X2 public folder.", ex);
			Toast.makeText(this, "Error checking update!", Toast.LENGTH_LONG).show();
		}
		catch (Exception ex) {
			Log.e(Log_Tag, "Unexpected Error when checking and updating for updated settings files in X2 public folder.", ex);
			Toast.makeText(this, "Unexpected Error checking update!", Toast.LENGTH_LONG).show();
		}
	}
}
