/*
 * Edits one Extend-type system's connection and OpenID settings on a form. When the intent carries
 * a system file path, the stored values are loaded from ApplicationSystemSettings. They are
 * written back when the user leaves. onCreate wires every view and then calls Load, which fills
 * the form through SetConnectionSettings and SetOpenIdSettings. Save, run from onBackPressed,
 * deletes, updates or creates the stored system, and records a newly created file path in
 * mSystemFilePath. The import action sends host and name to ImportSettingsActivity; its XML result
 * comes back in onActivityResult and overwrites only the OpenID fields on the form, which are
 * stored on the next Save.
 */
package e.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import e.client.ImportSystemSettings.Import;
import e.client.actionbar.ActionItem;
import e.client.actionbar.ActionbarActivity;
import e.client.common.LoginMode;
import e.client.config.ApplicationSystemSettings;
import e.client.config.OpenIdInfo;
import e.client.config.SystemInfo;
import e.client.config.SystemType;
import e.client.xml.DomHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Activity to manage system settings
 *
 */
public class EditSystemActivity extends ActionbarActivity {
    private static final String LogTag = "EditSystemSettings";
    public static final String SYSTEM_FILEPATH = "sysfilepath";
    /**
     * Action-bar id for the import action, matched in onActionSelected; it is separate from the
     * request code below, which onActivityResult matches.
     */
    private static final int IMPORT_SETTINGS = 1;
    private static final int IMPORT_SETTINGS_REQUEST_CODE = 100;
    public CheckBox mSSL;
    public Spinner mSSLAcceptAnyList;
    public ImageView mSSLAcceptAnyListEditButton;
    public EditText mHost;
    public EditText mName;
    public EditText mPort;
    public Spinner mLoginModeList;
    public ImageView mLoginModeListEditButton;
    private ArrayAdapter<CharSequence> mLoginModePickListAdapter;
    public EditText mOpenIdClientId;
    public EditText mOpenIdDiscoveryUri;
    public EditText mOpenIdRedirectUri;
    public EditText mOpenIdEndSessionRedirectUri;
    public EditText mOpenIdAuthorizationScope;
    /**
     * Path of the stored system being edited; empty rather than null after onCreate, and empty
     * means a new system that Save has yet to create.
     */
    String mSystemFilePath;
    ApplicationSystemSettings mApplicationSystemSettings;

    @Override
    public void onCreate(Bundle savedinstancestate) {
        super.onCreate(savedinstancestate);
        this.setTitle(R.string.system_edit_caption);
        mApplicationSystemSettings = new ApplicationSystemSettings(this, false);
        setContentView(R.layout.edit_system);
        // The "Import settings" action, as on the Astro system screen.
        ActionItem importSettingsActionItem = new ActionItem();
        importSettingsActionItem.Id = IMPORT_SETTINGS;
        importSettingsActionItem.Text = getString(R.string.import_settings);
        _actionbar.addAction(importSettingsActionItem);
        // A missing extra becomes an empty path, so Load and Save can rely on isEmpty without a
        // null check.
        mSystemFilePath = getIntent().getStringExtra(SYSTEM_FILEPATH);
        if (mSystemFilePath == null)
            mSystemFilePath = "";

        mHost = (EditText) findViewById(R.id.etHost);
        mName = (EditText) findViewById(R.id.etName);
        mPort = (EditText) findViewById(R.id.etPort);
        mSSL = (CheckBox) findViewById(R.id.chkSSL);
        mSSLAcceptAnyList = (Spinner) findViewById(R.id.spinnerSSLAcceptAnyCertificate);
        // Save stores the selected position rather than the entry text, so the order of this
        // resource array is what gets persisted and what setSelection restores.
        ArrayAdapter<CharSequence> sslList = ArrayAdapter.createFromResource(this, R.array.sslAcceptAnyCertificate_entries, R.layout.spinner_item);
        sslList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSSLAcceptAnyList.setAdapter(sslList);
        mSSLAcceptAnyListEditButton = (ImageView) findViewById(R.id.image_view_edit_sslAcceptAny_value);
        // The edit icon only opens the spinner's drop-down, as if the spinner itself had been
        // tapped.
        mSSLAcceptAnyListEditButton.setOnClickListener(new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View v) {
                                                               mSSLAcceptAnyList.performClick();
                                                           }
                                                       }
        );
        mLoginModeList = (Spinner) findViewById(R.id.spinnerLoginMode);
        // Kept as a field because SetConnectionSettings turns a stored LoginMode into a position
        // with getPosition on the entry text, and Save turns the selected text back with
        // LoginMode.valueOf. The entry texts therefore have to equal the enum constant names.
        mLoginModePickListAdapter = ArrayAdapter.createFromResource(this, R.array.loginMode_entries, R.layout.spinner_item);
        mLoginModePickListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLoginModeList.setAdapter(mLoginModePickListAdapter);
        mLoginModeListEditButton = (ImageView) findViewById(R.id.image_view_edit_login_mode_value);
        mLoginModeListEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLoginModeList.performClick();
                }
            }
        );

        mOpenIdClientId = (EditText) findViewById(R.id.etOpenIdClientId);
        mOpenIdDiscoveryUri = (EditText) findViewById(R.id.etOpenIdDiscoveryUri);
        mOpenIdRedirectUri = (EditText) findViewById(R.id.etOpenIdRedirectUri);
        mOpenIdEndSessionRedirectUri = (EditText) findViewById(R.id.etOpenIdEndSessionRedirectUri);
        mOpenIdAuthorizationScope = (EditText) findViewById(R.id.etOpenIdAuthorizationScope);

        // Runs last because Load writes into the views found above.
        Load();
    }

    private void Load() {
        // A new system has nothing to load, so the form keeps the layout's defaults.
        if (!(mSystemFilePath == null || mSystemFilePath.isEmpty())) {

            SystemInfo systemInfo = this.mApplicationSystemSettings.fetchSystem(this.mSystemFilePath);

            SetConnectionSettings(systemInfo);

            SetOpenIdSettings(systemInfo);
        }
    }

    private void SetConnectionSettings(SystemInfo systemInfo) {
        mName.setText(systemInfo.Name);
        mHost.setText(systemInfo.Host);
        mPort.setText(Integer.toString(systemInfo.Port));
        mSSL.setChecked(systemInfo.SSL);
        // SSLAcceptAnyCertificate is a spinner position, the same index Save reads back with
        // getSelectedItemPosition.
        mSSLAcceptAnyList.setSelection(systemInfo.SSLAcceptAnyCertificate);
        mLoginModeList.setSelection(mLoginModePickListAdapter.getPosition(systemInfo.LoginMode.toString()));
    }

    /**
     * The fields come from systemInfo.OpenIdInfo. parseOpenIdSetup shows imported values by
     * passing a SystemInfo that holds them.
     */
    private void SetOpenIdSettings(SystemInfo systemInfo) {
        mOpenIdClientId.setText(systemInfo.OpenIdInfo.ClientId);
        mOpenIdDiscoveryUri.setText(systemInfo.OpenIdInfo.DiscoveryUri);
        mOpenIdRedirectUri.setText(systemInfo.OpenIdInfo.RedirectUri);
        mOpenIdEndSessionRedirectUri.setText(systemInfo.OpenIdInfo.EndSessionRedirectUri);
        mOpenIdAuthorizationScope.setText(systemInfo.OpenIdInfo.AuthorizationScope);
    }

    /**
     * Reads every field, trimming the text ones, then takes one of three outcomes. If name and
     * host are both blank, any existing stored system is deleted. Otherwise an existing path is
     * updated in place, or a new system of SystemType.Extend is created. The port is the only
     * parsed field: "8080" gives 8080, while "" or "abc" throw NumberFormatException and leave
     * 4502.
     */
    void Save() {
        String name = mName.getText().toString().trim();
        String host = mHost.getText().toString().trim();
        boolean ssl = mSSL.isChecked();
        int sslAcceptAny = mSSLAcceptAnyList.getSelectedItemPosition();
        LoginMode loginMode = LoginMode.valueOf(mLoginModeList.getSelectedItem().toString());
        String oidClientId = mOpenIdClientId.getText().toString().trim();
        String oidDiscoveryUri = mOpenIdDiscoveryUri.getText().toString().trim();
        String oidRedirectUri = mOpenIdRedirectUri.getText().toString().trim();
        String oidEndSessionRedirectUri = mOpenIdEndSessionRedirectUri.getText().toString().trim();
        String oidAuthorizationScope = mOpenIdAuthorizationScope.getText().toString().trim();

        // A name alone or a host alone is enough to save; only both blank counts as an empty
        // system.
        if (name.length() == 0 && host.length() == 0) {
            // Don't save blank system. Abandon new system creation in a way, and neglect all keyed in information.
            if (!mSystemFilePath.isEmpty()) {
                mApplicationSystemSettings.deleteSystem(mSystemFilePath);
            }
        } else {
            int port = 4502; // Default port
            try {
                port = Integer.parseInt(mPort.getText().toString());
            } catch (NumberFormatException e) {
                // Integer not found. Use the default.
            }

            OpenIdInfo openIdInfo = new OpenIdInfo(oidClientId, oidDiscoveryUri, oidRedirectUri, oidEndSessionRedirectUri,
                    oidAuthorizationScope);

            if (!mSystemFilePath.isEmpty()) {

                this.mApplicationSystemSettings.updateSystem(mSystemFilePath, SystemType.Extend, name, host, port, ssl, sslAcceptAny, loginMode, openIdInfo);

            } else {
                // No system file yet defined
                String systemFilePath = this.mApplicationSystemSettings.createSystem(name, SystemType.Extend, host, port, ssl, sslAcceptAny, loginMode, openIdInfo);
                // Keeping the new path makes any later Save in this activity update that system
                // instead of creating a second one.
                mSystemFilePath = systemFilePath;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Saves first and does not call super. It returns to the overview with CLEAR_TOP and
        // SINGLE_TOP, which, when the overview is already in the task, finishes the activities
        // above it and reuses that instance; its onResume then reloads the list.
        this.Save();
        Intent intent = new Intent(this, EditSystemOverviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onActionSelected(ActionItem item) {
        // Only the import action is handled; returning false leaves other ids to the caller.
        if (item.Id == IMPORT_SETTINGS) {
            fireImportSettingsDialog();
            return true;
        }
        return false;
    }

    private void fireImportSettingsDialog() {
        Intent intent = new Intent(this, ImportSettingsActivity.class);
        // The extra is the three-element array from createImportInput, which
        // ImportSettingsActivity unpacks in getImportInputFromIntent.
        intent.putExtra(ImportSettingsActivity.ImportInputData, createImportInput());
        startActivityForResult(intent, IMPORT_SETTINGS_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled import, such as pressing back in ImportSettingsActivity, gives
        // RESULT_CANCELED and leaves the form unchanged.
        if (requestCode == IMPORT_SETTINGS_REQUEST_CODE && resultCode == RESULT_OK) {
            Document importSettingsData = getImportSettingsDataFromIntent(intent);

            parseOpenIdSetup(importSettingsData);
        }
    }

    /**
     * Returns null when the result has no output extra, which parseOpenIdSetup treats as nothing
     * to apply.
     */
    private Document getImportSettingsDataFromIntent(Intent intent) {

        if (intent.hasExtra(ImportSettingsActivity.ImportOutputData)) {
            String settingsImportData = intent.getStringExtra(ImportSettingsActivity.ImportOutputData);

            return Import.convertStringToXMLDocument(settingsImportData);
        }

        return null;
    }

    private String[] createImportInput() {
        // Index 0 is the system kind, 1 the host and 2 the system name, matching the Extend branch
        // of getImportInputFromIntent. Host and name are taken from the form as typed, even if not
        // yet saved.
        String[] importInput = new String[3];

        importInput[0] = ImportSettingsActivity.ImportSystemIdentifier.Extend.toString();
        importInput[1] = mHost.getText().toString().trim();
        importInput[2] = mName.getText().toString().trim();

        return importInput;
    }

    /**
     * Applies only the OidSettings values, and only to the form; nothing is stored until Save
     * runs. The imported Authority value goes into the discovery URI field.
     */
    private void parseOpenIdSetup(Document importSettingsData) {

        if (importSettingsData == null)
            return;

        Element oidSettingsElem = DomHelper.getChildElementByName(importSettingsData, "OidSettings");

        String authority = DomHelper.getChildElementSubValue(oidSettingsElem, "Authority");
        String clientId = DomHelper.getChildElementSubValue(oidSettingsElem, "ClientId");
        String redirectUri = DomHelper.getChildElementSubValue(oidSettingsElem, "RedirectUri");
        String endSessionRedirectUri = DomHelper.getChildElementSubValue(oidSettingsElem, "EndSessionRedirectUri");
        String authorizationScope = DomHelper.getChildElementSubValue(oidSettingsElem, "AuthorizationScope");

        // All five OpenID form fields are replaced, while host, port, name and the spinners keep
        // what the user entered.
        SystemInfo importedSystemInfo = new SystemInfo();
        importedSystemInfo.OpenIdInfo.DiscoveryUri = authority;
        importedSystemInfo.OpenIdInfo.ClientId = clientId;
        importedSystemInfo.OpenIdInfo.RedirectUri = redirectUri;
        importedSystemInfo.OpenIdInfo.EndSessionRedirectUri = endSessionRedirectUri;
        importedSystemInfo.OpenIdInfo.AuthorizationScope = authorizationScope;

        SetOpenIdSettings(importedSystemInfo);
    }
}
