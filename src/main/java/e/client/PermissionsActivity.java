/*
 * Gates app start on storage and media access: it requests the runtime permissions that suit the
 * device's SDK level and, once all are granted, opens ChooseSystemsActivity, first asking the user
 * to allow unknown-source installs when auto-update is enabled and they are not permitted.
 * onResume checks the permissions each time the screen returns and switches between a request
 * layout and a settings layout. A dialog result either proceeds, shows a denial toast, or shows
 * the settings layout when the system will no longer prompt. The skip flag lets onResume ignore
 * one resume after these cases. The app's target SDK decides whether framework or AndroidX calls
 * are used.
 */
package e.client;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import e.client.config.DeviceSettingsAutoUpdate;
import e.client.util.Log;

public class PermissionsActivity extends Activity {

    /**
     * Filled in onCreate by device SDK level; its order decides which missing permission
     * arePermissionsEnabled reports first.
     */
    private String[] PERMISSIONS;
    private Button _buttonRequest;
    private Button _openAppSetting;
    private LinearLayout _openSettingsLayout;
    private LinearLayout _requestPermissionLayout;
    /**
     * Name of the first missing or denied permission, which the settings button uses to pick a
     * settings page; empty when arePermissionsEnabled finds nothing missing.
     */
    private String _currentValidatedPermission;
    /**
     * Target SDK from the package manifest, or -1 when it cannot be read; only
     * doChecksByStandardLibrary reads it.
     */
    private int _targetSdkVersion;
    /**
     * Set when the settings layout is shown, or when a granted permission result has already been
     * handled. The next onResume then skips its checks once.
     */
    private boolean _skipNextResumeCheck;
    /**
     * Read once in onCreate, so a change to the setting while this activity exists is not seen.
     */
    private boolean _autoUpdateIsDisabled;

    private final String LogTag = "PermissionsActivity";
    /**
     * Request code sent with the permission request; results carrying any other code go to the
     * superclass.
     */
    int PERMISSION_ALL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _skipNextResumeCheck = false;
        setContentView(R.layout.permissions_layout);

        _buttonRequest = findViewById(R.id.buttonPermission);
        _openAppSetting = findViewById(R.id.buttonSetting);
        _openSettingsLayout = findViewById(R.id.openSettingsLayout);
        _requestPermissionLayout = findViewById(R.id.requestPermissionLayout);

        _openSettingsLayout.setVisibility(View.GONE);
        _requestPermissionLayout.setVisibility(View.GONE);

        DeviceSettingsAutoUpdate autoUpdate = new DeviceSettingsAutoUpdate(this);
        _autoUpdateIsDisabled = !autoUpdate.getAutoUpdateEnabled(false);

        // From SDK 33 the three media read permissions take the place of the storage read and
        // write permissions.
        if (Build.VERSION.SDK_INT >= 33) {
            PERMISSIONS = new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.MANAGE_EXTERNAL_STORAGE};

        } else if (Build.VERSION.SDK_INT >= 30) {
            // MANAGE_EXTERNAL_STORAGE is listed only from SDK 30, where selfPermissionGranted
            // checks it through Environment.isExternalStorageManager.
            PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.MANAGE_EXTERNAL_STORAGE};
        } else {
            PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        init();

    }

    private void init() {
        _buttonRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches send the whole array, and the answer arrives in
                // onRequestPermissionsResult under PERMISSION_ALL.
                if (doChecksByStandardLibrary()) {
                    requestPermissions(PERMISSIONS, PERMISSION_ALL);
                } else {
                    ActivityCompat.requestPermissions(PermissionsActivity.this, PERMISSIONS, PERMISSION_ALL);
                }
            }
        });

        _openAppSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPermissionSettings(PermissionsActivity.this, _currentValidatedPermission, LogTag);
            }
        });
        // Runs last in onCreate, so _targetSdkVersion keeps its default of 0 only until here; no
        // permission check runs before onResume.
        fetchTargetSdkVersion();

    }

    private void fetchTargetSdkVersion() {
        try {
            final PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            _targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LogTag, "Could not fetch target SDK version!", e);
            _targetSdkVersion = -1;
        }
    }

    /**
     * Legacy storage and media permissions open the app details page. MANAGE_EXTERNAL_STORAGE opens the
     * all-files access page, and does nothing below SDK 30. Any other value only logs and shows a
     * toast.
     */
    public void openPermissionSettings(Activity activity, String permission, String logTag) {
        Intent intent = null;

        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                || permission.equals(Manifest.permission.READ_MEDIA_AUDIO) || permission.equals(Manifest.permission.READ_MEDIA_IMAGES)
                || permission.equals(Manifest.permission.READ_MEDIA_VIDEO)) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));

        } else if (permission.equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            if (Build.VERSION.SDK_INT < 30) {
                return;
            }
            intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        } else {
			/*
            	No action defined for the permission
			 */
            final String errorMessage = String.format("[%s %s] ", permission, activity.getString(R.string.permission_Not_Handled));
            Log.e(logTag, errorMessage);
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK opens the settings page in its own task.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private boolean arePermissionsEnabled() {

        // Reset first so a stale name from an earlier call is not left behind when everything is
        // now granted.
        _currentValidatedPermission = "";
        for (String permission : PERMISSIONS) {
            if (selfPermissionGranted(permission) == false) {
                _currentValidatedPermission = permission;
                return false;
            }
        }
        return true;
    }


    public boolean selfPermissionGranted(String permission) {
        boolean result = true;
        // From SDK 30 this permission is all-files access, granted on a settings page rather than
        // through the dialog, so it is checked with isExternalStorageManager.
        if (permission.equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            if (Build.VERSION.SDK_INT >= 30) {
                result = Environment.isExternalStorageManager();
            } else {
                int permissionStorage = checkSelfPermission(permission);
                if (permissionStorage != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                }
            }
        } else {
            if (doChecksByStandardLibrary()) {
                // For >= Android M, use standard library
                result = checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                // For < Android M, use support library
                result = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            }
        }
        return result;
    }

    @Override
    protected void onResume() {
        // We only want to auto-close this activity in case this activity once permission is given
        // After user presses Back, shall force displaying this activity again, so that he or she can change their chosen permissions
        if (_skipNextResumeCheck) {
            // The flag is consumed by exactly one resume.
            _skipNextResumeCheck = false;
        } else {
            if (arePermissionsEnabled()) {
                // With auto-update disabled, the unknown-sources setting is not checked at all.
                if (_autoUpdateIsDisabled ||
                        areUnknownSourcesPermitted(this, LogTag)) {
                    // This activity is not finished, so coming back to it runs these checks again.
                    startChooseSystemsActivity();
                } else {
                    // Passing true makes cancelling the dialog finish this activity.
                    alertUserToChangeUnknownSourcesSetting(this, true, LogTag);
                }
            } else {
                // Shows only the request button while any permission is missing.
                _requestPermissionLayout.setVisibility(View.VISIBLE);
                _openSettingsLayout.setVisibility(View.GONE);
            }
        }

        super.onResume();
    }

    private void startChooseSystemsActivity() {
        Intent intent = new Intent(getBaseContext(), ChooseSystemsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_ALL) {
            // An empty result array, which the system delivers when the request is interrupted, is
            // treated like a denial.
            if (grantResults.length > 0 && allPermissionsGranted(grantResults)) {
                // Set so the resume that follows the dialog does not run the same checks and start
                // ChooseSystemsActivity a second time.
                _skipNextResumeCheck = true;

                if (_autoUpdateIsDisabled ||
                        areUnknownSourcesPermitted(this, LogTag)) {
                    startChooseSystemsActivity();
                } else {
                    alertUserToChangeUnknownSourcesSetting(this, true, LogTag);
                }

            } else {
                handleShouldShowRequestPermissionRationale(permissions, grantResults);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * shouldShowRequestPermissionRationale is true after a denial the system may ask about again,
     * so only a short toast is shown and the request layout stays; false means the system will not
     * prompt again, so the settings layout takes its place.
     */
    private void handleShouldShowRequestPermissionRationale(String[] permissions, int[] grantResults) {

        _currentValidatedPermission = getNotGrantedPermission(permissions, grantResults);
        boolean shouldShowRequestPermissionRationale = false;

        // For >= Android M, use standard library
        if (doChecksByStandardLibrary()) {
            shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(_currentValidatedPermission);
        } else {
            // For < Android M, use support library
            shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, _currentValidatedPermission);
        }

        if (shouldShowRequestPermissionRationale) {
            final String userMessage = getString(R.string.permission_Denied);
            Toast.makeText(this, userMessage, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.permission_Go_To_Settings_And_Enable), Toast.LENGTH_LONG).show();
            _requestPermissionLayout.setVisibility(View.GONE);
            _openSettingsLayout.setVisibility(View.VISIBLE);
            // Keeps the onResume that follows the dialog from switching back to the request
            // layout.
            _skipNextResumeCheck = true;
        }
    }

    private boolean allPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Walks the two parallel arrays and returns the name at the first non-granted result. Example:
     * permissions {WRITE, READ} with results {GRANTED, DENIED} returns READ. If every result is
     * granted, the last name is returned; with no results, the empty string.
     */
    private String getNotGrantedPermission(String[] permissions, int[] grantResults) {
        int counter = -1;
        String result = "";
        for (int res : grantResults) {
            counter = counter + 1;
            result = permissions[counter];
            if (res != PackageManager.PERMISSION_GRANTED) {
                break;
            }
        }
        return result;
    }

    /**
     * Checks if Unknown sources are permitted for apk
     * installation
     *
     * @return true if unknown source apk installation is enabled
     */
    public static boolean areUnknownSourcesPermitted(Activity currentActivity, String logTag) {
        try {
            boolean unknownSrcSetting = false;
            Context context = currentActivity.getApplicationContext();

            if (Build.VERSION.SDK_INT >= 26) {
                // From SDK 26 this is the per-app install permission; before that it is the
                // device-wide INSTALL_NON_MARKET_APPS setting, where 1 means allowed.
                unknownSrcSetting = context.getPackageManager().canRequestPackageInstalls();
            } else {
                unknownSrcSetting = android.provider.Settings.Secure.getInt(context.getContentResolver(),
                        android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS) == 1;
            }

            return unknownSrcSetting;

        } catch (Settings.SettingNotFoundException e) {
            Log.e(logTag, "Error in unknownSourcesPermitted()", e);

            // A missing setting counts as permitted, so the user is not prompted.
            return true;
        }
    }

    public static void alertUserToChangeUnknownSourcesSetting(Activity currentActivity, final boolean shallCloseCurrentActivityOnCancel, final String logTag) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);

            builder.setCancelable(true);
            builder.setMessage(currentActivity.getString(R.string.update_allow_unknown_sources_message));
            builder.setTitle(currentActivity.getString(R.string.update_allow_unknown_sources_title));

            builder.setPositiveButton(currentActivity.getString(R.string.update_allow_unknown_sources_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Opens the per-app unknown sources page from SDK 26, otherwise the
                        // security settings page; the dialog closes and the activity stays open.
                        if (Build.VERSION.SDK_INT >= 26) {
                            currentActivity.startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES));
                        } else {
                            currentActivity.startActivity(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS));
                        }
                    } catch (Exception e) {
                        Log.e(logTag, "Error in alertUserToChangeUnknownSourcesSetting() start activity", e);
                    }
                }
            });

            // Cancel covers Back and touches outside the dialog, which setCancelable(true) allows;
            // the positive button never finishes the activity.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (shallCloseCurrentActivityOnCancel) {
                        currentActivity.finish();
                    }
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            Log.e(logTag, "Error in alertUserToChangeUnknownSourcesSetting()", e);
        }
    }

    private boolean doChecksByStandardLibrary() {

        // Uses the app's target SDK, not the device's; after a failed lookup the value is -1, so
        // the AndroidX calls are used.
        return _targetSdkVersion >= android.os.Build.VERSION_CODES.M;
    }
}
