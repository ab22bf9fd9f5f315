/*
 * Shows an About screen as one list whose content depends on _currview. It can show an overview of
 * version, scanner support, log, settings and import-folder locations, or a page of display
 * metrics, or a page of internal version information. Tapping a row with a matching ID switches
 * _currview and Populate rebuilds the list. Back returns to the overview or closes the screen, and
 * _currview survives recreation through the saved instance state. The log row opens a dialog to
 * view the log through a FileProvider URI or delete it. When auto-update is enabled, an action bar
 * item resets update files and settings files, then closes the screen.
 */
package e.client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import e.client.about.AboutAdapter;
import e.client.about.AboutInfo;
import e.client.actionbar.ActionItem;
import e.client.actionbar.ActionbarActivity;
import e.client.autoupdate.AutoUpdateHelper;
import e.client.autoupdate.MdmUpdateManager;
import e.client.config.ApplicationSystemSettings;
import e.client.config.BaseSettings;
import e.client.config.DeviceSettingsAutoUpdate;
import e.client.config.SystemInfo;
import e.client.config.SystemSetting;
import e.client.util.Log;

import java.io.File;

/**
 * About view
 *
 * Displays information about the application and
 * makes it possible to inspect log file
 */
public class AboutActivity extends ActionbarActivity implements AdapterView.OnItemClickListener
{
	static final String DISPLAY_MESSAGE_LOG_FILE_NOT_EXISTS = "The log file does not exist. Make sure logging is enabled in the Preferences menu";
	AboutAdapter _adapter;
	ListView _list;
	/**
	 * View IDs double as row IDs: a tapped row's ID is copied into _currview, so each row ID
	 * selects the page with the same number.
	 */
	final int OVERVIEW = 0;
	final int APACHE_LICENSE = 2;
	final int DISPLAY_METRICS = 3;
	final int LOG_FILE_LOCATION = 4;
	final int INTERNAL_INFO = 5;
	/**
	 * Action bar item ID; it is compared only with ActionItem.Id, so it may share a value with a
	 * view ID.
	 */
	final static int FORCE_COMPLETE_UPDATE = 1;
	/**
	 * Selects which page Populate builds; starts at OVERVIEW.
	 */
	int _currview = 0;

	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		_actionbar.setTitle("About");
		
		// The reset action is added only when auto-update is enabled, so onActionSelected can see
		// FORCE_COMPLETE_UPDATE only in that case.
		if ((new DeviceSettingsAutoUpdate(this)).getAutoUpdateEnabled(false)) {
		    ActionItem resetItem = new ActionItem();
		    resetItem.Id = FORCE_COMPLETE_UPDATE;
		    resetItem.Text = getString(R.string.reset_installation);
		    _actionbar.addAction(resetItem);
		}

		_list = findViewById(R.id.ListView1);
		_adapter = new AboutAdapter(this);
		_list.setAdapter(_adapter);
		_list.setOnItemClickListener(this);

		// Restores the page shown before recreation; a missing key gives OVERVIEW.
		if (savedInstanceState != null)
			_currview = savedInstanceState.getInt("currview", 0);
		
		Populate();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currview", _currview);
    }

	/**
	 * Sets up the UI
	 */
	private void Populate()
	{
		// Clearing first stops rows from earlier calls piling up, since Populate runs on every
		// resume, tap and back press.
		_adapter.clear();
		
		Resources res = getResources();
		
		// List overview: application info
		if (_currview == OVERVIEW)
		{				
			AboutInfo version = new AboutInfo();
			version.Text1 = res.getString(R.string.extend_version_title);
			version.Text2 = "23.1.10.0";
			_adapter.add(version);
			
			AboutInfo scanners = new AboutInfo();
			scanners.Text1 = res.getString(R.string.scanner_support_title);
			scanners.Text2 = res.getString(R.string.scanner_support);
			_adapter.add(scanners);
			
			AboutInfo logfile = new AboutInfo();
			logfile.ID = LOG_FILE_LOCATION;
			logfile.Text1 = res.getString(R.string.log_file_title);
			String logPath = Log.GetLogPath();
			// A null or empty path means logging is off, so the row shows a message instead of a
			// path. It still carries LOG_FILE_LOCATION and stays tappable.
			if (logPath == null || logPath.isEmpty())
				logfile.Text2 = res.getString(R.string.logging_is_disabled);
			else
				logfile.Text2 = Log.GetLogPath();
			_adapter.add(logfile);
			
			AboutInfo systemSettings = new AboutInfo();
			systemSettings.Text1 = res.getString(R.string.settings_file_title);
			systemSettings.Text2 = BaseSettings.GetStandardSettingsLocation(this.getApplicationContext());
			_adapter.add(systemSettings);

			AboutInfo publicx2 = new AboutInfo();
			publicx2.Text1 = res.getString(R.string.public_x2_folder_title);
			publicx2.Text2 = MdmUpdateManager.getMdmImportFolder().getPath();
			_adapter.add(publicx2);
			
			AboutInfo metrics = new AboutInfo();
			// Only rows given a page ID lead anywhere when tapped; the version, scanner, settings
			// and import-folder rows set no ID.
			metrics.ID = DISPLAY_METRICS;
			metrics.Text1 = res.getString(R.string.display_metrics_more);
			metrics.Text2 = "";
			_adapter.add(metrics);
			
			AboutInfo apache = new AboutInfo();
			apache.ID = INTERNAL_INFO;
			apache.Text1 = res.getString(R.string.internal_information_more);
			apache.Text2 = "";
			_adapter.add(apache);
		}
		// List display metrics
		else if (_currview == DISPLAY_METRICS)
		{
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			String info = new String();
			info += "Resolution: " + dm.widthPixels + "x" + dm.heightPixels + "\n";
			info += "Exact ppi:" + dm.xdpi + "x" + dm.ydpi + "\n";
			info += "Dpi: " + dm.densityDpi + "\n";
			info += "Density: " + dm.density + "\n";
			// density is the scale factor relative to 160 dpi; for example, 2.625 is reported as
			// xhdpi.
			info += "Density name: " + getDensityName(dm.density) + "\n";
	
			AboutInfo metrics = new AboutInfo();
			metrics.Text1 = res.getString(R.string.display_metrics);
			metrics.Text2 = info;
			_adapter.add(metrics);
		}
		// List internal version information
		else if (_currview == INTERNAL_INFO)
		{
			String infoString = new String();
			infoString = infoString.concat("Internal version count: 232010000\n");
			
			AboutInfo info = new AboutInfo();
			// This row reuses INTERNAL_INFO, so tapping it rebuilds the same page.
			info.ID = INTERNAL_INFO;
			info.Text1 = res.getString(R.string.internal_information);
			info.Text2 = infoString;
			_adapter.add(info);			
		}
		// Manage the log file 
		else if (_currview == LOG_FILE_LOCATION)
		{
			// The log entry is an action, not a page. _currview returns to OVERVIEW, and onResume
			// re-runs Populate, which rebuilds the overview list behind the dialog. This outer
			// call then continues with the dialog code below.
			_currview = OVERVIEW;
			onResume();
			
			final String logfilepath = Log.GetLogPath();
			// Without a path there is nothing to open or delete, so no dialog appears.
			if (logfilepath == null || logfilepath.isEmpty())
				return;
			
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle("Log file");
			dlg.setMessage("Choose log file action. The file is located here: \n" + logfilepath);
			dlg.setPositiveButton("Open", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					AboutActivity.this.openLogFile(logfilepath);
				}
			});
			dlg.setNeutralButton("Delete", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					AboutActivity.this.displayMessage("Deleting " + logfilepath);
					File file = new File(logfilepath);
					file.delete();
					Log.open(logfilepath, Log.VERBOSE, 1000000);
				}
			});
			dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Cancel only rebuilds the overview; _currview was already reset before the
					// dialog was shown.
					_currview = OVERVIEW;
					onResume();
				}
			});
			AlertDialog dialog = dlg.create();
			dialog.show();
		}
	}
	
	/** 
	 * Opens the log file in external reader (if any)
	 * @param logfilepath Log file
	 */
	private void openLogFile(final String logfilepath)
	{
		// Reset first, so that returning from the viewer, or taking the missing-file branch, shows
		// the overview.
		_currview = OVERVIEW;
		
		File logfile = new File(logfilepath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The authority is the package name plus ".provider" and must match a FileProvider
		// declared for the app. The file must also lie under one of that provider's configured
		// paths, or getUriForFile throws.
		Uri fUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", logfile);
		
		// A missing file produces a toast and a rebuilt overview instead of an intent.
		if (logfile.exists() == false) {
			displayMessage(DISPLAY_MESSAGE_LOG_FILE_NOT_EXISTS);
			onResume();
			return;
		}

		intent.setDataAndType(fUri, "text/plain");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The viewer reads the file through the content URI, so it needs this temporary read
		// grant.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		
		startActivity(intent);
	}
	
	@Override
	public boolean onActionSelected(ActionItem action)
	{
		if (action.Id == FORCE_COMPLETE_UPDATE) {
		    confirmResetInstallation();
		    return true;
		}
		return false;
	}
	 
	/**
	 * Core tasks perform when returning to the AboutActivity
	 */
	@Override 
    protected void onResume()
    {
        // Rebuilding on every resume refreshes values such as the log path when the user returns
        // from another screen.
        Populate();
        super.onResume();
    }
	
	private void resetApplicationToForceUpdate() {
	    Context ctx = this;
	    // Delete apk file if already downloaded
        AutoUpdateHelper.deleteDownloadedApkFile(ctx);
        // Delete the auto update info file
        AutoUpdateHelper.deleteAutoUpdateInfoFile(ctx);
	}
	
	private void resetSettingsToForceUpdate() {
        // Every settings file gets its standard copy reset, and every one except the auto-update
        // settings file also gets its custom copy reset.
        for (String settingsFileName : BaseSettings.getFileNames()) {
            // 1. Reset the standard settings file
            AutoUpdateHelper.resetStandardSettingsFile(settingsFileName, this);
            
            if (!(settingsFileName.equals(DeviceSettingsAutoUpdate.settings_file_name))) {
                // 2. Also reset the custom settings file
                AutoUpdateHelper.resetCustomSettingsFile(settingsFileName, this);
            }
        }
        
        // Get list of systems from the ApplicationSystemSettings file
        ApplicationSystemSettings applicationSettings = new ApplicationSystemSettings(this, false);
        for (SystemInfo sysInfo : applicationSettings.fetchAllSystems()) {
            // Each system's Tag must hold a SystemSetting, or this cast throws; its file is then
            // reset under the system_settings folder.
            SystemSetting systemSetting = (SystemSetting)sysInfo.Tag;
            String path = "system_settings" + File.separator + systemSetting.getFileName();
            AutoUpdateHelper.resetSystemFileToForceUpdate(path, this);
        }
	}
	
	private void confirmResetInstallation() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setCancelable(true);
	    builder.setMessage(getString(R.string.reset_installation_msg));
	    builder.setTitle(getString(R.string.reset_installation));
	    builder.setPositiveButton(getString(R.string.reset_installation_confirm_yes), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            // The application context is taken before finish so the toast outlives this
	            // activity. Update files are deleted before the settings are reset.
	            Context applicationContext = getApplicationContext();
	            resetApplicationToForceUpdate();
	            resetSettingsToForceUpdate();
	            Toast.makeText(applicationContext, getString(R.string.update_at_next_login),
                        Toast.LENGTH_LONG).show();
	            finish();
	        }
	    });
	    builder.setNegativeButton(getString(R.string.reset_installation_confirm_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
	}
	
	/**
	 * User clicks an item -> action
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		AboutInfo info = _adapter.getItem(position);		
		// A row with none of these IDs leaves _currview unchanged, so Populate simply rebuilds the
		// current page.
		if (info.ID == DISPLAY_METRICS)
			_currview = DISPLAY_METRICS;
		else if (info.ID == INTERNAL_INFO)
			_currview = INTERNAL_INFO;
		else if (info.ID == LOG_FILE_LOCATION)
			_currview = LOG_FILE_LOCATION;
		
		Populate();
	}

	/**
	 * User hit the back button -> Exit or return to standard view
	 */
	@Override
	public void onBackPressed() 
	{
		// Two levels: back from any page leads to the overview, and back from the overview closes
		// the screen.
		if (_currview != OVERVIEW)
		{
			_currview = OVERVIEW;
			Populate();
		}
		else
			finish();
	}	

	/**
	 * Shared by all instances, so a new message cancels whichever toast is still showing instead
	 * of queueing behind it.
	 */
	static Toast toast = null;
	
	private void displayMessage(String message) {
    if (message == null || message.isEmpty())
        return;

	    if (toast != null)
	        toast.cancel();
	
	    toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
	    toast.show();
	}
	
    /**
     * Returns the largest bucket whose lower bound density reaches. For example, 1.5 gives hdpi,
     * 2.625 gives xhdpi, 4.0 or more gives xxxhdpi, and anything below 1.0 gives ldpi.
     */
    private static String getDensityName(float density) {
        if (density >= 4.0) {
            return "xxxhdpi";
        }
        if (density >= 3.0) {
            return "xxhdpi";
        }
        if (density >= 2.0) {
            return "xhdpi";
        }
        if (density >= 1.5) {
            return "hdpi";
        }
        if (density >= 1.0) {
            return "mdpi";
        }
        return "ldpi";
    }

}
