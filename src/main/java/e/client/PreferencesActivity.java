/*
 * Presents the device settings screen: it reads each setting from a set of settings models into
 * check boxes, radio buttons, spinners and text values, and writes each user change back into the
 * matching model. onCreate builds the models, binds every view to its listener, fills the views,
 * and then sets which dependent controls are enabled. Text and number values are edited in a
 * shared OK/Cancel dialog. Its EditText carries a per-setting view id, and the single dialog
 * callback uses that id to find which setting was edited. Pressing back calls saveChanges on every
 * model. The reset action resets them all and restarts the screen.
 */
package e.client;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import e.client.actionbar.ActionItem;
import e.client.actionbar.ActionbarActivity;
import e.client.config.BaseSettings;
import e.client.config.DeviceSettingsAppearance;
import e.client.config.DeviceSettingsAutoUpdate;
import e.client.config.DeviceSettingsConnection;
import e.client.config.DeviceSettingsGrid;
import e.client.config.DeviceSettingsKeyboard;
import e.client.config.DeviceSettingsLogging;
import e.client.config.DeviceSettingsRegional;
import e.client.config.DeviceSettingsScannerHoneywell;
import e.client.config.DeviceSettingsScannerMotorola;
import e.client.config.DeviceSettingsScannerValtaLor;
import e.client.config.DeviceSettingsScannerUse;
import e.client.config.DeviceSettingsScannerWedge;
import e.client.config.DeviceSettingsScannerZebra;
import e.client.config.DeviceSettingsScreen;
import e.client.config.DeviceSettingsSounds;
import e.client.config.DeviceSettingsTestingLatency;
import e.client.config.TerminalSettings;
import e.client.scanning.HoneywellScannerReceiver;
import e.client.scanning.IProfileListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for views and dialog buttons, its own spinner selection listener,
 * and the profile listener for the Honeywell receiver. Each callback therefore tells its sources
 * apart by view id, or by which editor is present in the dialog.
 */
public class PreferencesActivity extends ActionbarActivity implements View.OnClickListener, DialogInterface.OnClickListener, AdapterView.OnItemSelectedListener, IProfileListener
{
	//region - Constants
	private static final int RESET_SETTINGS = 1;
	//endregion

	//region - Private Fields
	private final String LogTag = PreferencesActivity.class.getSimpleName();
	//endregion

	//region - Preferences Data Model
	private TerminalSettings mTerminalSettings;
	/**
	 * Each model is created in onCreate with this activity as its argument and is added to
	 * mAllBaseTypeSettings in the same statement. The typed fields serve the per-setting getters
	 * and setters; the list serves the bulk save and reset.
	 */
	private DeviceSettingsScannerUse mDeviceSettingsScannerUse;
	private DeviceSettingsScannerWedge mDeviceSettingsScannerWedge;
	private DeviceSettingsScannerValtaLor mDeviceSettingsScannerValtaLor;
	private DeviceSettingsScannerHoneywell mDeviceSettingsScannerHoneywell;
	private DeviceSettingsKeyboard mDeviceSettingsKeyboard;
	private DeviceSettingsScannerMotorola mDeviceSettingsScannerMotorola;
	private DeviceSettingsScannerZebra mDeviceSettingsScannerZebra;
	private DeviceSettingsRegional mDeviceSettingsRegional;
	private DeviceSettingsLogging mDeviceSettingsLogging;
	private DeviceSettingsSounds mDeviceSettingsSounds;
	private DeviceSettingsScreen mDeviceSettingsScreen;
	private DeviceSettingsGrid mDeviceSettingsGrid;
	private DeviceSettingsConnection mDeviceSettingsConnection;
	private DeviceSettingsAutoUpdate mDeviceSettingsAutoUpdate;
	private DeviceSettingsAppearance mDeviceSettingsAppearance;
    private DeviceSettingsTestingLatency mDeviceSettingsTestingLatency;

	/**
	 * Lets onBackPressed and resetSettings call saveChanges or reset on every model in one loop. A
	 * model created in onCreate but left out of this list would be neither saved on back nor reset
	 * by the reset action.
	 */
	private List<BaseSettings> mAllBaseTypeSettings;
	//endregion

	//region - UI Elements
	//region - Scanning
	private CheckBox mScannerAutoDetect;
	/**
	 * These five scanner choice radio buttons are all disabled while the auto-detect checkbox is
	 * checked, through setDependentStateOnScannerAutoDetect. Their checked state is kept while
	 * they are disabled.
	 */
	private RadioButton mScannerDisabled;
	private RadioButton mScannerHoneywell;
	private RadioButton mScannerIntermec;
	private RadioButton mScannerZebra;
	private TextView mZebraIntentValue;
	private ImageView mZebraIntentEditButton;
	private RadioButton mScannerMotorola;
	private TextView mMotorolaIntentValue;
	private ImageView mMotorolaIntentEditButton;
	/**
	 * The wedge checkbox gates the prefix and suffix title, value and edit button below through
	 * setDependentStateOnWedgeScannerEnable. The prefix and suffix edit handlers open their dialog
	 * only while those buttons are enabled.
	 */
	private CheckBox mWedgeScanner;
	private TextView mWedgeScannerPrefixTitle;
	private ImageView mWedgeScannerPrefixEditButton;
	private TextView mWedgeScannerPrefixValue;
	private TextView mWedgeScannerSuffixTitle;
	private ImageView mWedgeScannerSuffixEditButton;
	private TextView mWedgeScannerSuffixValue;
	private CheckBox mValtaLorScannerEnabled;
	private CheckBox mValtaLorShowExtraDisplayInfoEnabled;
	/**
	 * This class sets the Honeywell spinner's adapter only in onLoadedEvent, after the Honeywell
	 * receiver reports its profile names. The selected name is written to the Honeywell model in
	 * onItemSelected.
	 */
	private Spinner mHoneywellProfiles;
	private ImageView mHoneywellProfileNameEditButton;
	//endregion

	//region - Regional
	private CheckBox mDecimalGroupOverrideDefault;
	/**
	 * The title, edit button and value of both separators are enabled only while the override
	 * checkbox is checked, through setDependentStateOnDecimalGroupSeparator.
	 */
	private TextView mDecimalSeparatorTitle;
	private ImageView mDecimalSeparatorEditButton;
	private TextView mDecimalSeparatorValue;
	private TextView mGroupSeparatorTitle;
	private ImageView mGroupSeparatorEditButton;
	private TextView mGroupSeparatorValue;
	//endregion

	//region - Logging
	private CheckBox mLogEnabled;
	//endregion

	//region - Sounds
	private CheckBox mSoundSuccess;
	private CheckBox mSoundFailure;
	//endregion

	//region - Terminal Information
	private ImageView mTerminalNameEditButton;
	private TextView mTerminalNameValue;
	private CheckBox mTerminalUseDeviceNameValue;
	//endregion

	//region - Screen Orientation
	private CheckBox mForceLandscape;
	private CheckBox mForcePortrait;
	private CheckBox mForceReverseLandscape;
	private CheckBox mForceReversePortrait;
	//endregion

	//region - Grid Layout Settings
	private CheckBox mGridActionOnTap;
	//endregion

	//region - Connection
	private ImageView mReadTimeoutEditButton;
	private TextView mReadTimeoutValue;
	private ImageView mConnectTimeoutEditButton;
	private TextView mConnectTimeoutValue;
    private ImageView mHandshakeTimeoutEditButton;
    private TextView mHandshakeTimeoutValue;
    private ImageView mHeartbeatIntervalEditButton;
    private TextView mHeartbeatIntervalValue;
	//endregion

	//region - Auto-Update
	private CheckBox mAutoUpdateEnabled;
	private ImageView mAutoUpdateProfileEditButton;
	private TextView mAutoUpdateProfileValue;
	//endregion

	//region - Appearance
	private CheckBox mUseGenericSplashScreen;
	private CheckBox mUseForceButtonBarToTheBottom;
	private ImageView mImageQualityEditButton;
	private TextView mImageQualityValue;
	//endregion

	//region - Keyboard
	private CheckBox mAutoShowSoftKeyboard;
	private CheckBox mHideSoftKeyboardIfHardwareOneExists;
	//endregion

    //region - Testing latency
	private CheckBox mTestingLatencyEnabled;
    private CheckBox mLatencyResponseTimeEnabled;
    /**
     * onCreate builds this spinner's adapter from a string array resource. The chosen mode is
     * stored as the item's text, not its position, and is matched back to a position by text when
     * the screen loads.
     */
    private Spinner mLatencyModes;
    private ImageView mLatencyModeNameEditButton;
	private ImageView mLatencyTimeEditButton;
	private TextView mLatencyTimeValue;
    //endregion
	//endregion

	//region - Create Dialog supplements
	private int mMotorolaIntentViewId = 10;
	private int mDecimalSeparatorViewId = 20;
	private int mGroupSeparatorViewId = 30;
	private int mTerminalNameViewId = 40;
	private int mConnectTimeoutViewId = 50;
	private int mReadTimeoutViewId = 60;
    private int mHandshakeTimeoutViewId = 65;
    private int mHeartbeatIntervalViewId = 66;
	private int mAutoUpdateProfileViewId = 70;
	private int mWedgePrefixViewId = 80;
	private int mWedgeSuffixViewId = 90;
	private int mLatencyTimeViewId = 100;
	private int mZebraIntentViewId = 110;
	private int mImageQualityViewId = 120;
	//endregion

    //region - Honeywell profile listener
    private HoneywellScannerReceiver mHoneywellScannerReceiver = null;
	//endregion

    //region - App permissions
    private boolean mIsBackFromUnknownSourcesPermissionActivity = false;
    //endregion

	//region - Events
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferences);

		//Add action bar items for this activity.
		ActionItem resetAction = new ActionItem();
		// onActionSelected matches this id to run resetSettings. The label comes from a string
		// resource.
		resetAction.Id = RESET_SETTINGS;
		resetAction.Text = getString(R.string.reset_defaults);
		_actionbar.addAction(resetAction);

		//Collect all data models in one list.
		mAllBaseTypeSettings = new ArrayList<>();
		// The assignment inside each add call makes the typed field and the list entry the same
		// instance. As a result, a change made through a field is the one saved or reset by the
		// list loops.
		mAllBaseTypeSettings.add(mDeviceSettingsScannerUse = new DeviceSettingsScannerUse(this));
		mAllBaseTypeSettings.add(mDeviceSettingsScannerHoneywell = new DeviceSettingsScannerHoneywell(this));
		mAllBaseTypeSettings.add(mDeviceSettingsScannerMotorola = new DeviceSettingsScannerMotorola(this));
		mAllBaseTypeSettings.add(mDeviceSettingsScannerZebra = new DeviceSettingsScannerZebra(this));
		mAllBaseTypeSettings.add(mDeviceSettingsRegional = new DeviceSettingsRegional(this));
		mAllBaseTypeSettings.add(mDeviceSettingsLogging = new DeviceSettingsLogging(this));
		mAllBaseTypeSettings.add(mDeviceSettingsSounds = new DeviceSettingsSounds(this));
		mAllBaseTypeSettings.add(mDeviceSettingsScreen = new DeviceSettingsScreen(this));
		mAllBaseTypeSettings.add(mDeviceSettingsGrid = new DeviceSettingsGrid(this));
		mAllBaseTypeSettings.add(mDeviceSettingsConnection = new DeviceSettingsConnection(this));
		mAllBaseTypeSettings.add(mDeviceSettingsAutoUpdate = new DeviceSettingsAutoUpdate(this));
		mAllBaseTypeSettings.add(mDeviceSettingsScannerWedge = new DeviceSettingsScannerWedge(this));
		mAllBaseTypeSettings.add(mDeviceSettingsScannerValtaLor = new DeviceSettingsScannerValtaLor(this));
		mAllBaseTypeSettings.add(mDeviceSettingsAppearance = new DeviceSettingsAppearance(this));
		mAllBaseTypeSettings.add(mTerminalSettings = new TerminalSettings(this));
		mAllBaseTypeSettings.add(mDeviceSettingsKeyboard = new DeviceSettingsKeyboard(this));
        mAllBaseTypeSettings.add(mDeviceSettingsTestingLatency = new DeviceSettingsTestingLatency(this));

		//region - Find all UI items by their View ID.
		mScannerAutoDetect = findViewById(R.id.pref_autodetect_as_scanner_value);
		// Every interactive view registers this activity as its click listener. onClick(View) then
		// dispatches on the view's id.
		mScannerAutoDetect.setOnClickListener(this);
		mWedgeScanner = findViewById(R.id.pref_wedge_scanner_use_value);
		mWedgeScanner.setOnClickListener(this);
		mWedgeScannerPrefixTitle = findViewById(R.id.pref_wedge_scanner_prefix_name_title);
		mWedgeScannerPrefixEditButton = findViewById(R.id.image_view_edit_wedge_prefix_name_value);
		mWedgeScannerPrefixEditButton.setOnClickListener(this);
		mWedgeScannerPrefixValue = findViewById(R.id.pref_wedge_scanner_prefix_name_value);
		mWedgeScannerSuffixTitle = findViewById(R.id.pref_wedge_scanner_suffix_name_title);
		mWedgeScannerSuffixEditButton = findViewById(R.id.image_view_edit_wedge_suffix_name_value);
		mWedgeScannerSuffixEditButton.setOnClickListener(this);
		mWedgeScannerSuffixValue = findViewById(R.id.pref_wedge_scanner_suffix_name_value);
		mValtaLorScannerEnabled = findViewById(R.id.pref_valtalor_scanner_enabled);
		mValtaLorScannerEnabled.setOnClickListener(this);
		mValtaLorShowExtraDisplayInfoEnabled = findViewById(R.id.pref_valtalor_show_extra_display_info_enabled);
		mValtaLorShowExtraDisplayInfoEnabled.setOnClickListener(this);
		mScannerDisabled = findViewById(R.id.pref_disabled_scanner_use_value);
		mScannerDisabled.setOnClickListener(this);
		mScannerHoneywell = findViewById(R.id.pref_honeywell_use_value);
		mScannerHoneywell.setOnClickListener(this);
        mHoneywellProfiles = findViewById(R.id.pref_honeywell_profiles);
        // The Honeywell and latency spinners share this listener. onItemSelected tells them apart
        // by adapter view id.
        mHoneywellProfiles.setOnItemSelectedListener(this);
        mHoneywellProfileNameEditButton = findViewById(R.id.image_view_edit_honeywell_profile_name_value);
        mHoneywellProfileNameEditButton.setOnClickListener(this);
		mScannerIntermec = findViewById(R.id.pref_intermec_cn50_use_value);
		mScannerIntermec.setOnClickListener(this);
		mScannerZebra = findViewById(R.id.pref_zebra_use_value);
		mScannerZebra.setOnClickListener(this);
		mZebraIntentValue = findViewById(R.id.pref_zebra_intent_value);
		mZebraIntentEditButton = findViewById(R.id.image_view_edit_zebra_intent_value);
		mZebraIntentEditButton.setOnClickListener(this);
		mScannerMotorola = findViewById(R.id.pref_motorola_et1_use_value);
		mScannerMotorola.setOnClickListener(this);
		mMotorolaIntentValue =  findViewById(R.id.pref_motorola_et1_intent_value);
		mMotorolaIntentEditButton = findViewById(R.id.image_view_edit_motorola_et1_intent_value);
		mMotorolaIntentEditButton.setOnClickListener(this);
		mDecimalGroupOverrideDefault = findViewById(R.id.pref_decimal_separator_override_system_default);
		mDecimalGroupOverrideDefault.setOnClickListener(this);
		mDecimalSeparatorTitle = findViewById(R.id.pref_decimal_separator_title);
		mDecimalSeparatorEditButton = findViewById(R.id.image_view_edit_decimal_separator_value);
		mDecimalSeparatorEditButton.setOnClickListener(this);
		mDecimalSeparatorValue = findViewById(R.id.pref_decimal_separator_value);
		mGroupSeparatorTitle = findViewById(R.id.pref_group_separator_title);
		mGroupSeparatorEditButton = findViewById(R.id.image_view_edit_group_separator_value);
		mGroupSeparatorEditButton.setOnClickListener(this);
		mGroupSeparatorValue = findViewById(R.id.pref_group_separator_value);
		mLogEnabled = findViewById(R.id.pref_log_enable_logging_value);
		mLogEnabled.setOnClickListener(this);
		mSoundSuccess = findViewById(R.id.pref_sounds_success);
		mSoundSuccess.setOnClickListener(this);
		mSoundFailure = findViewById(R.id.pref_sounds_failure);
		mSoundFailure.setOnClickListener(this);
		mTerminalNameEditButton = findViewById(R.id.image_view_edit_terminal_information_name_value);
		mTerminalNameEditButton.setOnClickListener(this);
		mTerminalNameValue = findViewById(R.id.pref_terminal_information_name_value);
		mTerminalUseDeviceNameValue = findViewById(R.id.pref_terminal_information_use_device_name_value);
		mTerminalUseDeviceNameValue.setOnClickListener(this);
		mForceLandscape = findViewById(R.id.pref_orientation_force_landscape_mode);
		mForceLandscape.setOnClickListener(this);
		mForcePortrait = findViewById(R.id.pref_orientation_force_portrait_mode);
		mForcePortrait.setOnClickListener(this);
		mForceReverseLandscape = findViewById(R.id.pref_orientation_force_reverse_landscape_mode);
		mForceReverseLandscape.setOnClickListener(this);
		mForceReversePortrait = findViewById(R.id.pref_orientation_force_reverse_portrait_mode);
		mForceReversePortrait.setOnClickListener(this);
		mGridActionOnTap = findViewById(R.id.pref_action_on_tap_value);
		mGridActionOnTap.setOnClickListener(this);
		mReadTimeoutEditButton = findViewById(R.id.image_view_edit_read_timeout_value);
		mReadTimeoutEditButton.setOnClickListener(this);
		mReadTimeoutValue = findViewById(R.id.pref_read_timeout_value);
		mConnectTimeoutEditButton = findViewById(R.id.image_view_edit_connect_timeout_value);
		mConnectTimeoutEditButton.setOnClickListener(this);
		mConnectTimeoutValue = findViewById(R.id.pref_connect_timeout_value);
        mHandshakeTimeoutEditButton = findViewById(R.id.image_view_edit_handshake_timeout_value);
        mHandshakeTimeoutEditButton.setOnClickListener(this);
        mHandshakeTimeoutValue = findViewById(R.id.pref_handshake_timeout_value);
        mHeartbeatIntervalEditButton = findViewById(R.id.image_view_edit_heartbeat_interval_value);
        mHeartbeatIntervalEditButton.setOnClickListener(this);
        mHeartbeatIntervalValue = findViewById(R.id.pref_heartbeat_interval_value);
		mAutoUpdateEnabled = findViewById(R.id.pref_autoupdate_enabled);
		mAutoUpdateEnabled.setOnClickListener(this);
		mAutoUpdateProfileEditButton = findViewById(R.id.image_view_edit_autoupdate_profile_value);
		mAutoUpdateProfileEditButton.setOnClickListener(this);
		mAutoUpdateProfileValue = findViewById(R.id.pref_autoupdate_profile_value);
		mUseGenericSplashScreen = findViewById(R.id.pref_appearance_use_generic_splash_screen);
		mUseGenericSplashScreen.setOnClickListener(this);
		mUseForceButtonBarToTheBottom = findViewById(R.id.pref_appearance_use_force_button_bar_to_the_bottom);
		mUseForceButtonBarToTheBottom.setOnClickListener(this);
		mImageQualityEditButton = findViewById(R.id.image_view_edit_image_quality_value);
		mImageQualityEditButton.setOnClickListener(this);
		mImageQualityValue = findViewById(R.id.pref_appearance_image_quality_value);
		mAutoShowSoftKeyboard = findViewById(R.id.pref__auto_show_soft_keyboard);
		mAutoShowSoftKeyboard.setOnClickListener(this);
		mHideSoftKeyboardIfHardwareOneExists = findViewById(R.id.pref__hide_soft_keyboard_if_hardware_exists);
		mHideSoftKeyboardIfHardwareOneExists.setOnClickListener(this);
        mTestingLatencyEnabled = findViewById(R.id.pref_testing_latency_enabled);
        mTestingLatencyEnabled.setOnClickListener(this);

        mLatencyResponseTimeEnabled = findViewById(R.id.pref_testing_latency_display_response_time_enabled);
        mLatencyResponseTimeEnabled.setOnClickListener(this);
        mLatencyModes = findViewById(R.id.pref_latency_modes);
        // The entries come from a string array resource. The closed spinner uses the app's
        // spinner_item layout, and the drop-down rows use the platform's simple drop-down layout.
        ArrayAdapter<CharSequence> latencyModeAdapter = ArrayAdapter.createFromResource(this, R.array.zebra_testing_latency_mode_entries, R.layout.spinner_item);
        latencyModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLatencyModes.setAdapter(latencyModeAdapter);
        mLatencyModes.setOnItemSelectedListener(this);

        mLatencyModeNameEditButton = findViewById(R.id.image_view_edit_latency_mode_value);
        mLatencyModeNameEditButton.setOnClickListener(this);
		mLatencyTimeEditButton = findViewById(R.id.image_view_edit_latency_time_value);
		mLatencyTimeEditButton.setOnClickListener(this);
		mLatencyTimeValue = findViewById(R.id.pref_latency_time_value);
		//endregion

		assignStoredValuesOrDefaultValuesInView();
		// Runs after the views are filled, so dependent controls start enabled or disabled to
		// match the stored checkbox values. The defaults passed here are the same ones used for
		// these checkboxes in assignStoredValuesOrDefaultValuesInView, so the view and its
		// dependents agree when nothing is stored.
		setDependentStateOnScannerAutoDetect(mDeviceSettingsScannerUse.getAutoDetectScanner(true));
		setDependentStateOnDecimalGroupSeparator(mDeviceSettingsRegional.getOverrideDecimalAndGroupSeparator(false));
		setDependentStateOnWedgeScannerEnable(mDeviceSettingsScannerWedge.getUseWedgeScanner(false));
	}

	/**
	 * saveChanges is called on every model in mAllBaseTypeSettings before handing over to
	 * super.onBackPressed. This is the point where changes made on this screen are committed in
	 * one pass.
	 */
	@Override
	public void onBackPressed()
	{
		//Save data models on exit.
		for (BaseSettings mSetting : mAllBaseTypeSettings)
			mSetting.saveChanges();
		super.onBackPressed();
	}

	@Override
	public boolean onActionSelected(ActionItem actionItem)
	{
		// Returns true only for the reset action, to report it as handled. Any other action id
		// falls through and returns false.
		switch (actionItem.Id)
		{
			case RESET_SETTINGS:
				resetSettings();
				return true;
		}
		return false;
	}

	@Override
    protected void onResume()
    {
        // makeUserChangeUnknownSourcesPermission sets this flag after refusing the auto-update
        // checkbox. So this branch runs on the first resume after that prompt, and it clears the
        // flag before checking again. If permission is still missing, the prompt is shown again
        // and the flag is set again. Otherwise the checkbox and the model are switched on here,
        // completing the request the user made in onClick.
        if (mIsBackFromUnknownSourcesPermissionActivity)
        {
            //User is back from the permissions activity for "unknown sources".
            mIsBackFromUnknownSourcesPermissionActivity = false;
            if (!areUnknownSourcesPermitted())
                makeUserChangeUnknownSourcesPermission();
            else
            {
            	//The user granted permission to install unknown sources. Return control to Auto Update.
				mAutoUpdateEnabled.setChecked(true);
            	mDeviceSettingsAutoUpdate.setAutoUpdateEnabled(true, false);
            }
        }
        super.onResume();
    }
	//endregion

	//region - Private Methods
	private void resetSettings()
	{
		// Resets every model, then finishes and restarts this screen with the same intent. The new
		// instance's onCreate reads the reset values back into fresh views, so no view has to be
		// cleared by hand.
		for (BaseSettings mSetting : mAllBaseTypeSettings)
			mSetting.reset();
		finish();
		startActivity(getIntent());
	}

	/**
	 * Copies each model value into its view, passing the default to use when nothing is stored.
	 * Numbers are shown through String.valueOf. Enabled states are not set here; onCreate sets
	 * them right after this call.
	 */
	private void assignStoredValuesOrDefaultValuesInView()
	{
		mScannerAutoDetect.setChecked(mDeviceSettingsScannerUse.getAutoDetectScanner(true));
		mWedgeScanner.setChecked(mDeviceSettingsScannerWedge.getUseWedgeScanner(false));
		mWedgeScannerPrefixValue.setText(mDeviceSettingsScannerWedge.getWedgePrefix(getString(R.string.preferences_wedge_prefix_defaultvalue)));
		mWedgeScannerSuffixValue.setText(mDeviceSettingsScannerWedge.getWedgeSuffix(getString(R.string.preferences_wedge_suffix_defaultvalue)));
		mValtaLorScannerEnabled.setChecked(mDeviceSettingsScannerValtaLor.getValtaLorScannerEnabled(false));
		mValtaLorShowExtraDisplayInfoEnabled.setChecked(mDeviceSettingsScannerValtaLor.getValtaLorShowExtraInformationEnabled(true));
		mScannerDisabled.setChecked(mDeviceSettingsScannerUse.getUseDisabledScanner(true));
		mScannerHoneywell.setChecked(mDeviceSettingsScannerUse.getUseHoneywellScanner(false));
		mScannerIntermec.setChecked(mDeviceSettingsScannerUse.getUseIntermecScanner(false));
		mScannerZebra.setChecked(mDeviceSettingsScannerUse.getUseZebraScanner(false));
		mZebraIntentValue.setText(mDeviceSettingsScannerZebra.getZebraIntent(getString(R.string.preferences_zebra_intent_defaultvalue)));
		mScannerMotorola.setChecked(mDeviceSettingsScannerUse.getUseMotorolaScanner(false));
		mMotorolaIntentValue.setText(mDeviceSettingsScannerMotorola.getMotorolaIntent(getString(R.string.preferences_motorola_et1_intent_defaultvalue)));
		mDecimalGroupOverrideDefault.setChecked(mDeviceSettingsRegional.getOverrideDecimalAndGroupSeparator(false));
		mDecimalSeparatorValue.setText(mDeviceSettingsRegional.getDecimalSeparator(getString(R.string.preferences_decimal_separator_defaultvalue)));
		mGroupSeparatorValue.setText(mDeviceSettingsRegional.getGroupSeparator(getString(R.string.preferences_group_separator_defaultvalue)));
		mLogEnabled.setChecked(mDeviceSettingsLogging.getEnableLogging(false));
		mSoundSuccess.setChecked(mDeviceSettingsSounds.getEnableSoundSuccess(true));
		mSoundFailure.setChecked(mDeviceSettingsSounds.getEnableSoundFailure(true));
		mTerminalNameValue.setText(mTerminalSettings.getTerminalName(""));
		mTerminalUseDeviceNameValue.setChecked(mTerminalSettings.getTerminalUseDeviceName(false));
		mReadTimeoutValue.setText(String.valueOf(mDeviceSettingsConnection.getReadTimeout(DeviceSettingsConnection.DefaultReadTimeout)));
		mConnectTimeoutValue.setText(String.valueOf(mDeviceSettingsConnection.getConnectTimeout(DeviceSettingsConnection.DefaultConnectTimeout)));
        mHandshakeTimeoutValue.setText(String.valueOf(mDeviceSettingsConnection.getHandshakeTimeout(DeviceSettingsConnection.DefaultHandshakeTimeout)));
        mHeartbeatIntervalValue.setText(String.valueOf(mDeviceSettingsConnection.getHeartbeatInterval(DeviceSettingsConnection.DefaultHeartbeatInterval)));
		mForceLandscape.setChecked(mDeviceSettingsScreen.getOrientationForceLandscapeMode(false));
		mForcePortrait.setChecked(mDeviceSettingsScreen.getOrientationForcePortraitMode(false));
		mForceReverseLandscape.setChecked(mDeviceSettingsScreen.getOrientationForceReverseLandscapeMode(false));
		mForceReversePortrait.setChecked(mDeviceSettingsScreen.getOrientationForceReversePortraitMode(false));
		mGridActionOnTap.setChecked(mDeviceSettingsGrid.getGridActionOnTap(true));
		mAutoUpdateEnabled.setChecked(mDeviceSettingsAutoUpdate.getAutoUpdateEnabled(false));
		// The auto-update profile default is an inline literal, while the other text defaults come
		// from string resources or constants on the settings classes.
		mAutoUpdateProfileValue.setText(mDeviceSettingsAutoUpdate.getAutoUpdateProfile("Android.default"));
		mUseGenericSplashScreen.setChecked(mDeviceSettingsAppearance.getUseGenericSplashScreen(false));
		mUseForceButtonBarToTheBottom.setChecked(mDeviceSettingsAppearance.getUseForceButtonBarToTheBottom(false));
		mImageQualityValue.setText(String.valueOf(mDeviceSettingsAppearance.getImageQuality(DeviceSettingsAppearance.DefaultImageQuality)));
		mAutoShowSoftKeyboard.setChecked(mDeviceSettingsKeyboard.getAutoShowSoftKeyboard(true));
		mHideSoftKeyboardIfHardwareOneExists.setChecked(mDeviceSettingsKeyboard.getHideIfHardwareOneExists(true));

		mTestingLatencyEnabled.setChecked(mDeviceSettingsTestingLatency.getTestingLatencyEnabled(false));
		mLatencyResponseTimeEnabled.setChecked(mDeviceSettingsTestingLatency.getLatencyDisplayResponseTimeEnabled(false));
        // Selects the stored latency mode by matching its text against the adapter's entries. A
        // stored text that is not among them falls back to position 0.
        mLatencyModes.setSelection(getAdapterPositionByValue((ArrayAdapter < CharSequence >) mLatencyModes.getAdapter(), mDeviceSettingsTestingLatency.getLatencyMode(getString(R.string.preferences_testing_latency_mode_defaultvalue)), 0));
		// Latency time falls back to 500 when none is stored. The dialog callback uses the same
		// 500 when it refreshes the view after an empty entry.
		mLatencyTimeValue.setText(String.valueOf(mDeviceSettingsTestingLatency.getLatencyTime(500L)));
	}

    //Reusable method
    private int getAdapterPositionByValue(ArrayAdapter<CharSequence> adapter, String value, int defaultIndex)
    {
        // ArrayAdapter.getPosition returns -1 when the value is not an item. For example, with
        // entries ["A", "B"], the value "B" gives 1, and "C" gives defaultIndex.
        int spinnerPosition = adapter.getPosition(value);
        if (spinnerPosition > -1)
            return spinnerPosition;
        else
            return defaultIndex;
    }

	@Override
    public void onClick(View v)
	{
		// Dispatches on the clicked view's id. Check boxes and radio buttons write their new
		// checked state straight into the matching model. Edit buttons open the text dialog, whose
		// result arrives later in onClick(DialogInterface, int).
		int id = v.getId();
		switch (id)
		{
			//region - Scanning
			case R.id.pref_autodetect_as_scanner_value:
				CheckBox autoDetect = (CheckBox)v;
				// Enables or disables the manual scanner radio buttons to match the checkbox, as
				// onCreate does on load, before storing the new auto-detect value.
				setDependentStateOnScannerAutoDetect(autoDetect.isChecked());
				mDeviceSettingsScannerUse.setAutoDetectScanner(autoDetect.isChecked(), false);
				break;
			case R.id.pref_wedge_scanner_use_value:
                CheckBox wedgeScanner = (CheckBox)v;
                setDependentStateOnWedgeScannerEnable(wedgeScanner.isChecked());
                mDeviceSettingsScannerWedge.setUseWedgeScanner(wedgeScanner.isChecked(), false);
                break;
            case R.id.image_view_edit_wedge_prefix_name_value:
                // The prefix dialog opens only while the button is enabled, and
                // setDependentStateOnWedgeScannerEnable ties that to the wedge checkbox.
                if(mWedgeScannerPrefixEditButton.isEnabled())
				{
					// An empty digits string leaves every key allowed. The editor starts with the
					// currently shown prefix, and the prefix id routes the entered text to
					// setWedgePrefix when OK is pressed.
					EditText editWedgePrefix = createAlertDlgLayOut(mWedgeScannerPrefixValue, "");
					editWedgePrefix.setId(mWedgePrefixViewId);
					showOkCancelDialog(editWedgePrefix, getString(R.string.preferences_wedge_scanner_prefix_title),
							null,
							getString(R.string.preferences_prompt_dialog_button_ok),
							getString(R.string.preferences_prompt_dialog_button_cancel), this);
				}
                break;
            case R.id.image_view_edit_wedge_suffix_name_value:
                if(mWedgeScannerSuffixEditButton.isEnabled())
				{
					EditText editWeddgeSuffix = createAlertDlgLayOut(mWedgeScannerSuffixValue, "");
					editWeddgeSuffix.setId(mWedgeSuffixViewId);
					showOkCancelDialog(editWeddgeSuffix, getString(R.string.preferences_wedge_scanner_suffix_title),
							null,
							getString(R.string.preferences_prompt_dialog_button_ok),
							getString(R.string.preferences_prompt_dialog_button_cancel), this);
				}
                break;
			case R.id.pref_valtalor_scanner_enabled:
				mDeviceSettingsScannerValtaLor.setValtaLorScannerEnabled(((CheckBox) v).isChecked(), false);
				break;
			case R.id.pref_valtalor_show_extra_display_info_enabled:
				mDeviceSettingsScannerValtaLor.setValtaLorShowExtraInformationEnabled(((CheckBox) v).isChecked(), false);
				break;
			// Each scanner radio button writes only its own flag to the model. This handler does
			// not clear the flags of the other scanner choices.
			case R.id.pref_disabled_scanner_use_value:
				mDeviceSettingsScannerUse.setUseDisabledScanner(((RadioButton)v).isChecked(), false);
				break;
			case R.id.pref_honeywell_use_value:
				mDeviceSettingsScannerUse.setUseHoneywellScanner(((RadioButton)v).isChecked(), false);
				break;
			case R.id.pref_intermec_cn50_use_value:
				mDeviceSettingsScannerUse.setUseIntermecScanner(((RadioButton)v).isChecked(), false);
				break;
			case R.id.pref_zebra_use_value:
				mDeviceSettingsScannerUse.setUseZebraScanner(((RadioButton)v).isChecked(), false);
				break;
			case R.id.image_view_edit_zebra_intent_value:
                // Nothing in this class changes this button's enabled state, but the dialog still
                // opens only while it is enabled.
                if(mZebraIntentEditButton.isEnabled())
                {
                    EditText editZebraIntent = createAlertDlgLayOut(mZebraIntentValue, "");
                    editZebraIntent.setId(mZebraIntentViewId);
                    showOkCancelDialog(editZebraIntent, getString(R.string.preferences_intent_title),
                            null,
                            getString(R.string.preferences_prompt_dialog_button_ok),
                            getString(R.string.preferences_prompt_dialog_button_cancel), this);
                }
				break;
            case R.id.pref_motorola_et1_use_value:
                mDeviceSettingsScannerUse.setUseMotorolaScanner(((RadioButton)v).isChecked(), false);
                break;
			case R.id.image_view_edit_motorola_et1_intent_value:
                if(mMotorolaIntentEditButton.isEnabled())
                {
                    EditText editMotorolaIntent = createAlertDlgLayOut(mMotorolaIntentValue, "");
                    editMotorolaIntent.setId(mMotorolaIntentViewId);
                    showOkCancelDialog(editMotorolaIntent, getString(R.string.preferences_motorola_et1_intent_title),
                            null,
                            getString(R.string.preferences_prompt_dialog_button_ok),
                            getString(R.string.preferences_prompt_dialog_button_cancel), this);
                }
				break;
            case R.id.image_view_edit_honeywell_profile_name_value:
                // The Honeywell receiver is created, with this activity registered as its
                // listener, on the first tap only; later taps reuse it. Profile names reach the
                // spinner through onLoadedEvent, and performClick opens the spinner's list right
                // away with whatever it holds at that moment.
                if(mHoneywellScannerReceiver == null)
                {
                    mHoneywellScannerReceiver = new HoneywellScannerReceiver(this);
                    mHoneywellScannerReceiver.registerListener(this);
                }
                mHoneywellProfiles.performClick();
                break;
			//endregion

			//region - Regional
			case R.id.pref_decimal_separator_override_system_default:
				CheckBox decimalGroupOverride = (CheckBox)v;
				setDependentStateOnDecimalGroupSeparator(decimalGroupOverride.isChecked());
				mDeviceSettingsRegional.setOverrideDecimalAndGroupSeparator(decimalGroupOverride.isChecked(), false);
				break;
			case R.id.image_view_edit_decimal_separator_value:
				if (mDecimalSeparatorEditButton.isEnabled())
				{
					// The digits string resource becomes a DigitsKeyListener, so only the
					// characters it lists can be typed as the decimal separator. The group
					// separator below works the same way with its own resource.
					EditText editDecimalSeparator = createAlertDlgLayOut(mDecimalSeparatorValue, getString(R.string.preferences_decimal_separator_digitsvalue));
					editDecimalSeparator.setId(mDecimalSeparatorViewId);
					showOkCancelDialog(editDecimalSeparator, getString(R.string.preferences_decimal_separator_title),
									   null,
									   getString(R.string.preferences_prompt_dialog_button_ok),
									   getString(R.string.preferences_prompt_dialog_button_cancel), this);
				}
				break;
			case R.id.image_view_edit_group_separator_value:
				if (mGroupSeparatorEditButton.isEnabled())
				{
					EditText editGroupSeparator = createAlertDlgLayOut(mGroupSeparatorValue, getString(R.string.preferences_group_separator_digitsvalue));
					editGroupSeparator.setId(mGroupSeparatorViewId);
					showOkCancelDialog(editGroupSeparator, getString(R.string.preferences_group_separator_title),
									   null,
									   getString(R.string.preferences_prompt_dialog_button_ok),
									   getString(R.string.preferences_prompt_dialog_button_cancel), this);
				}
				break;
			//endregion

			//region - Logging
			case R.id.pref_log_enable_logging_value:
				mDeviceSettingsLogging.setEnableLogging(((CheckBox)v).isChecked(), false);
				break;
			//endregion

			//region - Sounds
			case R.id.pref_sounds_success:
				mDeviceSettingsSounds.setEnableSoundSuccess(((CheckBox)v).isChecked(), false);
				break;
			case R.id.pref_sounds_failure:
				mDeviceSettingsSounds.setEnableSoundFailure(((CheckBox)v).isChecked(), false);
				break;
			//endregion

			//region - Terminal Information
			case R.id.image_view_edit_terminal_information_name_value:
				{
					// Unlike the scanner and regional editors, the terminal name editor has no
					// enabled check and always opens. Any key is accepted.
					EditText editTerminalName = createAlertDlgLayOut(mTerminalNameValue, "");
					editTerminalName.setId(mTerminalNameViewId);
					showOkCancelDialog(editTerminalName, getString(R.string.terminal_information_name_title),
									   null,
									   getString(R.string.preferences_prompt_dialog_button_ok),
									   getString(R.string.preferences_prompt_dialog_button_cancel), this);
				}
				break;
			case R.id.pref_terminal_information_use_device_name_value:
				mTerminalSettings.setTerminalUseDeviceName(((CheckBox)v).isChecked(), false);
				break;
			//endregion

			//region - Screen Orientation
			case R.id.pref_orientation_force_landscape_mode:
				CheckBox forceLandscape = (CheckBox)v;
				// Forced orientations are mutually exclusive. Checking one clears the other three
				// both in the views and in the model. Unchecking one leaves the others alone, so
				// all four may end up off. For example, checking portrait while landscape is set
				// clears landscape, leaving only portrait on.
				if (forceLandscape.isChecked())
				{
					mForcePortrait.setChecked(false);
					mForceReverseLandscape.setChecked(false);
					mForceReversePortrait.setChecked(false);
					mDeviceSettingsScreen.setOrientationForcePortraitMode(false, false);
					mDeviceSettingsScreen.setOrientationForceReverseLandscapeMode(false, false);
					mDeviceSettingsScreen.setOrientationForceReversePortraitMode(false, false);
				}
				// The clicked mode is written last, whether it was checked or unchecked, after any
				// other modes have been cleared.
				mDeviceSettingsScreen.setOrientationForceLandscapeMode(forceLandscape.isChecked(), false);
				break;
			case R.id.pref_orientation_force_portrait_mode:
				CheckBox forcePortrait = (CheckBox)v;
				if (forcePortrait.isChecked())
				{
					mForceLandscape.setChecked(false);
					mForceReverseLandscape.setChecked(false);
					mForceReversePortrait.setChecked(false);
					mDeviceSettingsScreen.setOrientationForceLandscapeMode(false, false);
					mDeviceSettingsScreen.setOrientationForceReverseLandscapeMode(false, false);
					mDeviceSettingsScreen.setOrientationForceReversePortraitMode(false, false);
				}
				mDeviceSettingsScreen.setOrientationForcePortraitMode(forcePortrait.isChecked(), false);
				break;
			case R.id.pref_orientation_force_reverse_landscape_mode:
				CheckBox forceReverseLandscape = (CheckBox)v;
				if (forceReverseLandscape.isChecked())
				{
					mForceLandscape.setChecked(false);
					mForcePortrait.setChecked(false);
					mForceReversePortrait.setChecked(false);
					mDeviceSettingsScreen.setOrientationForceLandscapeMode(false, false);
					mDeviceSettingsScreen.setOrientationForcePortraitMode(false, false);
					mDeviceSettingsScreen.setOrientationForceReversePortraitMode(false, false);
				}
				mDeviceSettingsScreen.setOrientationForceReverseLandscapeMode(forceReverseLandscape.isChecked(), false);
				break;
			case R.id.pref_orientation_force_reverse_portrait_mode:
				CheckBox forceReversePortrait = (CheckBox)v;
				if (forceReversePortrait.isChecked())
				{
					mForceLandscape.setChecked(false);
					mForcePortrait.setChecked(false);
					mForceReverseLandscape.setChecked(false);
					mDeviceSettingsScreen.setOrientationForceLandscapeMode(false, false);
					mDeviceSettingsScreen.setOrientationForcePortraitMode(false, false);
					mDeviceSettingsScreen.setOrientationForceReverseLandscapeMode(false, false);
				}
				mDeviceSettingsScreen.setOrientationForceReversePortraitMode(forceReversePortrait.isChecked(), false);
				break;
			//endregion

			//region - Grid Layout Settings
			case R.id.pref_action_on_tap_value:
				mDeviceSettingsGrid.setGridActionOnTap(((CheckBox)v).isChecked(), false);
				break;
			//endregion

			//region - Connection
			case R.id.image_view_edit_read_timeout_value:
				{
					// The timeout editors accept only digit keys. The text starts from the
					// displayed number, so what reaches Integer.parseInt in the dialog callback
					// holds only digits.
					EditText editReadTimeout = createAlertDlgLayOut(mReadTimeoutValue, "1234567890");
					editReadTimeout.setId(mReadTimeoutViewId);
					showOkCancelDialog(editReadTimeout, getString(R.string.read_timeout_title),
									   null,
									   getString(R.string.preferences_prompt_dialog_button_ok),
									   getString(R.string.preferences_prompt_dialog_button_cancel), this);
				}
				break;
			case R.id.image_view_edit_connect_timeout_value:
			{
				EditText editConnectTimeout = createAlertDlgLayOut(mConnectTimeoutValue, "1234567890");
				editConnectTimeout.setId(mConnectTimeoutViewId);
				showOkCancelDialog(editConnectTimeout, getString(R.string.connect_timeout_title),
								   null,
								   getString(R.string.preferences_prompt_dialog_button_ok),
								   getString(R.string.preferences_prompt_dialog_button_cancel), this);
			}
			break;
            case R.id.image_view_edit_handshake_timeout_value:
            {
                EditText editHandshakeTimeout = createAlertDlgLayOut(mHandshakeTimeoutValue, "1234567890");
                editHandshakeTimeout.setId(mHandshakeTimeoutViewId);
                showOkCancelDialog(editHandshakeTimeout, getString(R.string.handshake_timeout_title),
                        null,
                        getString(R.string.preferences_prompt_dialog_button_ok),
                        getString(R.string.preferences_prompt_dialog_button_cancel), this);
            }
            break;
            case R.id.image_view_edit_heartbeat_interval_value:
            {
                EditText editHeartbeatInterval = createAlertDlgLayOut(mHeartbeatIntervalValue, "1234567890");
                editHeartbeatInterval.setId(mHeartbeatIntervalViewId);
                showOkCancelDialog(editHeartbeatInterval, getString(R.string.heartbeat_interval_title),
                        null,
                        getString(R.string.preferences_prompt_dialog_button_ok),
                        getString(R.string.preferences_prompt_dialog_button_cancel), this);
            }
            break;
			//endregion

			//region - Auto-Update
			case R.id.pref_autoupdate_enabled:
                CheckBox enableAutoUpdateCheckBox = (CheckBox) v;
                // When auto-update is requested, permission to install from unknown sources is
                // checked first. Without it, the checkbox is unchecked, the permission prompt is
                // shown, and the break leaves the switch before the model is touched; onResume
                // completes the request if the user grants permission. Unchecking skips the check
                // and always writes false.
                boolean isAutoUpdateRequested = enableAutoUpdateCheckBox.isChecked();
                boolean allowAutoUpdate = isAutoUpdateRequested;
                if (allowAutoUpdate)
                {
                    //Let's check whether the user has allowed installation of unknown sources.
                    allowAutoUpdate = areUnknownSourcesPermitted();
                    if (!allowAutoUpdate)
                    {
                        //User has not given permission to install unknown sources.

                        //Return control to the user.
                        enableAutoUpdateCheckBox.setChecked(false);

                        makeUserChangeUnknownSourcesPermission();
                        break;
                    }
                }
                mDeviceSettingsAutoUpdate.setAutoUpdateEnabled(allowAutoUpdate, false);
				break;
			case R.id.image_view_edit_autoupdate_profile_value:
				{
					EditText editAutoUpdateProfile = createAlertDlgLayOut(mAutoUpdateProfileValue, "");
					editAutoUpdateProfile.setId(mAutoUpdateProfileViewId);
					showOkCancelDialog(editAutoUpdateProfile, getString(R.string.autoupdate_profile_title),
									   null,
									   getString(R.string.preferences_prompt_dialog_button_ok),
									   getString(R.string.preferences_prompt_dialog_button_cancel), this);
				}
            	break;
			//endregion

			//region - Appearance
			case R.id.pref_appearance_use_generic_splash_screen:
				mDeviceSettingsAppearance.setUseGenericSplashScreen(((CheckBox)v).isChecked(), false);
				break;
			case R.id.pref_appearance_use_force_button_bar_to_the_bottom:
				mDeviceSettingsAppearance.setUseForceButtonBarToTheBottom(((CheckBox)v).isChecked(), false);
				break;
			case R.id.image_view_edit_image_quality_value:
				{
					EditText editImageQuality = createAlertDlgLayOut(mImageQualityValue, "1234567890");
					editImageQuality.setId(mImageQualityViewId);
					showOkCancelDialog(editImageQuality, getString(R.string.preferences_appearance_image_quality_title),
									   null,
									   getString(R.string.preferences_prompt_dialog_button_ok),
									   getString(R.string.preferences_prompt_dialog_button_cancel), this);
				}
				break;
			//endregion

            //region - Keyboard
            case R.id.pref__auto_show_soft_keyboard:
				mDeviceSettingsKeyboard.setAutoShowSoftKeyboard(((CheckBox)v).isChecked(), false);
            	break;
			case R.id.pref__hide_soft_keyboard_if_hardware_exists:
				mDeviceSettingsKeyboard.setHideIfHardwareOneExists(((CheckBox)v).isChecked(), false);
            	break;
            //endregion
			case R.id.pref_testing_latency_enabled:
				mDeviceSettingsTestingLatency.setTestingLatencyEnabled(((CheckBox)v).isChecked(), false);
            	break;
            case R.id.pref_testing_latency_display_response_time_enabled:
                mDeviceSettingsTestingLatency.setLatencyDisplayResponseTimeEnabled(((CheckBox)v).isChecked(), false);
            	break;
			case R.id.image_view_edit_latency_mode_value:
				// The edit icon only opens the latency mode spinner. The chosen mode is stored in
				// onItemSelected.
				mLatencyModes.performClick();
				break;
			case R.id.image_view_edit_latency_time_value:
				{
					EditText editLatencyTime = createAlertDlgLayOut(mLatencyTimeValue, "1234567890");
					editLatencyTime.setId(mLatencyTimeViewId);
					showOkCancelDialog(editLatencyTime, getString(R.string.latency_time_title), null,
							getString(R.string.preferences_prompt_dialog_button_ok),
							getString(R.string.preferences_prompt_dialog_button_cancel), this);
				}
				break;
		}
    }

	private boolean areUnknownSourcesPermitted()
    {
        // Passes this activity and the log tag to PermissionsActivity, which decides whether
        // installing from unknown sources is allowed.
        return PermissionsActivity.areUnknownSourcesPermitted(this, LogTag);
    }

    private void makeUserChangeUnknownSourcesPermission()
    {
        // The flag is set after the prompt is shown so that onResume, when the user returns,
        // checks the permission again and finishes or repeats the auto-update request.
        PermissionsActivity.alertUserToChangeUnknownSourcesSetting(this, false, LogTag);
        mIsBackFromUnknownSourcesPermissionActivity = true;
    }

    private EditText createAlertDlgLayOut(TextView valueView, String digitsValue)
	{
		// Builds the dialog's editor, filled with the value view's current text and given the same
		// input filters, so any limits on the shown value also apply while editing. A non-empty
		// digitsValue restricts typing to those characters; null or empty leaves input
		// unrestricted. The caller must give the returned view one of the dialog ids, or the OK
		// handler will not recognise it.
		EditText editMode = new EditText(this);
		editMode.setText(valueView.getText());
        if (valueView.getFilters() != null)
        {
            editMode.setFilters(valueView.getFilters());
        }
		if ((digitsValue != null) && (!digitsValue.isEmpty()))
			editMode.setKeyListener(DigitsKeyListener.getInstance(digitsValue));
		return editMode;
	}

	private void setDependentStateOnScannerAutoDetect(boolean checked)
	{
		// Auto-detect and manual selection exclude each other in the UI. While auto-detect is
		// checked, all five scanner radio buttons are disabled, but their checked state and stored
		// flags are kept.
		mScannerDisabled.setEnabled(!checked);
		mScannerHoneywell.setEnabled(!checked);
		mScannerIntermec.setEnabled(!checked);
		mScannerZebra.setEnabled(!checked);
		mScannerMotorola.setEnabled(!checked);
	}

	private void setDependentStateOnDecimalGroupSeparator(boolean checked)
	{
		// The title, value and edit button of both separators follow the override checkbox, so the
		// separators can be edited only while the system default is overridden.
		mDecimalSeparatorTitle.setEnabled(checked);
		mDecimalSeparatorEditButton.setEnabled(checked);
		mDecimalSeparatorValue.setEnabled(checked);
		mGroupSeparatorTitle.setEnabled(checked);
		mGroupSeparatorEditButton.setEnabled(checked);
		mGroupSeparatorValue.setEnabled(checked);
	}

	private void setDependentStateOnWedgeScannerEnable(boolean checked)
	{
        // All six prefix and suffix controls follow the wedge checkbox together. The prefix and
        // suffix click handlers also check the buttons' enabled state before opening a dialog.
        mWedgeScannerSuffixTitle.setEnabled(checked);
        mWedgeScannerSuffixValue.setEnabled(checked);
        mWedgeScannerSuffixEditButton.setEnabled(checked);
        mWedgeScannerPrefixTitle.setEnabled(checked);
        mWedgeScannerPrefixValue.setEnabled(checked);
        mWedgeScannerPrefixEditButton.setEnabled(checked);
	}

	private void showOkCancelDialog(View view, String title, String message, String okButtonText, String cancelButtonText, DialogInterface.OnClickListener onClickListener)
	{
		// Both button labels are required; a null or empty label throws IllegalArgumentException
		// before any dialog is built. The title, message and view are optional and are skipped
		// when null or empty.
		if ((okButtonText == null) || (okButtonText.isEmpty()))
			throw new IllegalArgumentException("okButtonText");

		if ((cancelButtonText == null) || (cancelButtonText.isEmpty()))
			throw new IllegalArgumentException("cancelButtonText");

		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		if ((title != null) && (!title.isEmpty()))
			builder.setTitle(title);
		if ((message != null) && (!message.isEmpty()))
			builder.setMessage(message);
		if (view != null)
			builder.setView(view);
		// Both buttons report to the same listener. This activity's listener acts only on the
		// positive button, so Cancel just dismisses the dialog and discards the edit.
		builder.setPositiveButton(okButtonText, onClickListener);
		builder.setNegativeButton(cancelButtonText, onClickListener);
		builder.show();
	}
	//endregion

	//region - Interface Methods
	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		// Only the OK button saves. Each known editor id is looked up in the dialog, and the block
		// whose EditText is present copies its text to the display view and to the model. Each
		// dialog holds a single editor with one of these ids, so one block matches and the rest
		// find null.
		if (i == DialogInterface.BUTTON_POSITIVE)
		{
			//Prompt dialog for Motorola Intent
			AlertDialog alertDialog = (AlertDialog)dialogInterface;
			View viewMode = alertDialog.findViewById(mMotorolaIntentViewId);
			String mode;
			if (viewMode != null)
			{
				// The text fields (intent, prefix, suffix, separators, terminal name and profile)
				// accept empty text and store it as it is. Only the number fields below reject
				// empty input.
				mode = ((EditText)viewMode).getText().toString();
				mMotorolaIntentValue.setText(mode);
				mDeviceSettingsScannerMotorola.setMotorolaIntent(mode, false);
			}

			//Prompt dialog for Zebra Intent
			viewMode = alertDialog.findViewById(mZebraIntentViewId);
			if(viewMode != null)
			{
				mode = ((EditText)viewMode).getText().toString();
				mZebraIntentValue.setText(mode);
				mDeviceSettingsScannerZebra.setZebraIntent(mode, false);
			}

			//Prompt dialog for Wedge Prefix
			viewMode = alertDialog.findViewById(mWedgePrefixViewId);
			if (viewMode != null)
			{
				mode = ((EditText)viewMode).getText().toString();
				mWedgeScannerPrefixValue.setText(mode);
				mDeviceSettingsScannerWedge.setWedgePrefix(mode, false);
			}

			//Prompt dialog for Wedge Suffix
			viewMode = alertDialog.findViewById(mWedgeSuffixViewId);
			if (viewMode != null)
			{
				mode = ((EditText)viewMode).getText().toString();
				mWedgeScannerSuffixValue.setText(mode);
				mDeviceSettingsScannerWedge.setWedgeSuffix(mode, false);
			}

			//Prompt dialog for Decimal Separator
			viewMode = alertDialog.findViewById(mDecimalSeparatorViewId);
			if (viewMode != null)
			{
				mode = ((EditText)viewMode).getText().toString();
				mDecimalSeparatorValue.setText(mode);
				mDeviceSettingsRegional.setDecimalSeparator(mode, false);
			}

			//Prompt dialog for Group Separator
			viewMode = alertDialog.findViewById(mGroupSeparatorViewId);
			if (viewMode != null)
			{
				mode = ((EditText)viewMode).getText().toString();
				mGroupSeparatorValue.setText(mode);
				mDeviceSettingsRegional.setGroupSeparator(mode, false);
			}

			//Prompt dialog for Terminal Name
			viewMode = alertDialog.findViewById(mTerminalNameViewId);
			if (viewMode != null)
			{
				mode = ((EditText)viewMode).getText().toString();
				mTerminalNameValue.setText(mode);
				mTerminalSettings.setTerminalName(mode, false);
			}

			//Prompt dialog for Read Timeout
			viewMode = alertDialog.findViewById(mReadTimeoutViewId);
			if (viewMode != null)
			{
				// Empty text is rejected with a toast, and the display keeps its old value. The
				// model's stored value, or the default if none is stored, is set again so the
				// setting stays as it was. Non-empty text is parsed as an int. For example, "30"
				// stores 30 and shows "30".
				mode = ((EditText)viewMode).getText().toString();
				if (!mode.isEmpty())
				{
					mReadTimeoutValue.setText(mode);
					mDeviceSettingsConnection.setReadTimeout(Integer.parseInt(mode), false);
				}
				else
				{
					notifyThatValueIsEmpty();
					mDeviceSettingsConnection.setReadTimeout(mDeviceSettingsConnection.getReadTimeout(DeviceSettingsConnection.DefaultReadTimeout), false);
				}
			}

			//Prompt dialog for Connect Timeout
			viewMode = alertDialog.findViewById(mConnectTimeoutViewId);
			if (viewMode != null)
			{
				mode = ((EditText)viewMode).getText().toString();
				if (!mode.isEmpty())
				{
					mConnectTimeoutValue.setText(mode);
					mDeviceSettingsConnection.setConnectTimeout(Integer.parseInt(mode), false);
				}
				else
				{
					notifyThatValueIsEmpty();
					mDeviceSettingsConnection.setConnectTimeout(mDeviceSettingsConnection.getConnectTimeout(DeviceSettingsConnection.DefaultConnectTimeout), false);
				}
			}

            //Prompt dialog for Handshake Timeout
            viewMode = alertDialog.findViewById(mHandshakeTimeoutViewId);
            if (viewMode != null)
            {
                mode = ((EditText)viewMode).getText().toString();
                if (!mode.isEmpty())
                {
                    mHandshakeTimeoutValue.setText(mode);
                    mDeviceSettingsConnection.setHandshakeTimeout(Integer.parseInt(mode), false);
                }
                else
                {
                    notifyThatValueIsEmpty();
                    mDeviceSettingsConnection.setHandshakeTimeout(mDeviceSettingsConnection.getHandshakeTimeout(DeviceSettingsConnection.DefaultHandshakeTimeout), false);
                }
            }

            //Prompt dialog for Heartbeat Interval
            viewMode = alertDialog.findViewById(mHeartbeatIntervalViewId);
            if (viewMode != null)
            {
                mode = ((EditText)viewMode).getText().toString();
                if (!mode.isEmpty())
                {
                    mHeartbeatIntervalValue.setText(mode);
                    mDeviceSettingsConnection.setHeartbeatInterval(Integer.parseInt(mode), false);
                }
                else
                {
                    notifyThatValueIsEmpty();
                    mDeviceSettingsConnection.setHeartbeatInterval(mDeviceSettingsConnection.getHeartbeatInterval(DeviceSettingsConnection.DefaultHeartbeatInterval), false);
                }
            }

			//Prompt dialog for AutoUpdate Profile
			viewMode = alertDialog.findViewById(mAutoUpdateProfileViewId);
			if (viewMode != null)
			{
				mode = ((EditText)viewMode).getText().toString();
				mAutoUpdateProfileValue.setText(mode);
				mDeviceSettingsAutoUpdate.setAutoUpdateProfile(mode, false);
			}

			//Prompt dialog for Image Quality
			viewMode = alertDialog.findViewById(mImageQualityViewId);
			if (viewMode != null)
			{
				mode = ((EditText)viewMode).getText().toString();
				if (!mode.isEmpty())
				{
					mImageQualityValue.setText(mode);
					mDeviceSettingsAppearance.setImageQuality(Integer.parseInt(mode), false);
				}
				else
				{
					notifyThatValueIsEmpty();
					// Same empty-input rule as the timeouts: the toast is shown and the current or
					// default image quality is set again. The shown value is not changed.
					mDeviceSettingsAppearance.setImageQuality(mDeviceSettingsAppearance.getImageQuality(DeviceSettingsAppearance.DefaultImageQuality), false);
				}
			}

            //Prompt dialog for Latency Time
            viewMode = alertDialog.findViewById(mLatencyTimeViewId);
            if (viewMode != null)
            {
                // Latency time is parsed as a long. On empty input the display is refreshed from
                // the model, falling back to 500, and the model is not written.
                mode = ((EditText)viewMode).getText().toString();
                if (!mode.isEmpty())
                {
                    mLatencyTimeValue.setText(mode);
                    mDeviceSettingsTestingLatency.setLatencyTime(Long.parseLong(mode), false);
                }
                else
                {
                    notifyThatValueIsEmpty();
                    mLatencyTimeValue.setText(String.valueOf(mDeviceSettingsTestingLatency.getLatencyTime(500L)));
                }
            }
		}
	}

	private void notifyThatValueIsEmpty()
	{
		// A long toast tells the user the field may not be empty. The callers leave the stored
		// value as it was.
		Toast.makeText(this, getString(R.string.value_not_empty), Toast.LENGTH_LONG).show();
	}

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {
        // The selected item's text, not its position, is stored in the model for the matching
        // spinner. For example, picking the second of ["A", "B"] in the latency spinner stores
        // "B".
        if(adapterView.getId() == R.id.pref_honeywell_profiles)
        {
            String profileName = adapterView.getItemAtPosition(i).toString();
            mDeviceSettingsScannerHoneywell.setHoneywellProfiles(profileName, false);
        }
        else if (adapterView.getId() == R.id.pref_latency_modes)
		{
			String latencyMode = adapterView.getItemAtPosition(i).toString();
			mDeviceSettingsTestingLatency.setLatencyMode(latencyMode, false);
		}
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {
        //Method has to be declared because "OnItemSelectedListener" is implemented.
    }

	@Override
	public void onLoadedEvent(List<String> honeywellProfiles)
    {
		// Rebuilt each time the receiver reports profiles: the list becomes the Honeywell
		// spinner's adapter, and the stored profile name is selected, or position 0 if it is not
		// in the list. For example, with profiles ["P1", "P2"] and "P2" stored, position 1 is
		// selected.
		ArrayAdapter latencyModeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, honeywellProfiles);
        latencyModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mHoneywellProfiles.setAdapter(latencyModeAdapter);
        mHoneywellProfiles.setSelection(getAdapterPositionByValue((ArrayAdapter < CharSequence >) mHoneywellProfiles.getAdapter(), mDeviceSettingsScannerHoneywell.getHoneywellProfiles(getString(R.string.preferences_honeywell_profile_name_defaultvalue)), 0));
    }
	//endregion
}
