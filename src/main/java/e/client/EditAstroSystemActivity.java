/*
 * Edits one stored system entry of type Astro. onCreate wires the form, and when the launching
 * intent names a system file path, Load fills the general connection, Astro connection and OpenID
 * fields from mAstroSystemSettings. Nothing is written while the user types: Save runs only from
 * onBackPressed and deletes, updates or creates the entry, depending on the form and on
 * mSystemFilePath. The import action sends the current Astro host and profile key to
 * ImportSettingsActivity. Its XML reply overwrites only the OpenID fields on screen, and the next
 * Save stores them.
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
import e.client.config.AstroSystemInfo;
import e.client.config.AstroSystemSettings;
import e.client.config.SystemType;
import e.client.xml.DomHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EditAstroSystemActivity extends ActionbarActivity {

    private static final String LogTag = "EditSystemSettings";

    /**
     * Intent extra key under which the caller passes the path of the system to edit; an absent or
     * empty value means a new system is being created.
     */
    public static final String SYSTEM_FILEPATH = "sysfilepath";
    /**
     * Id of the import action in the action bar, compared against in onActionSelected.
     */
    private static final int IMPORT_SETTINGS = 1;

    /**
     * Request code for ImportSettingsActivity; onActivityResult ignores results that carry any
     * other code.
     */
    private static final int IMPORT_SETTINGS_REQUEST_CODE = 100;

    public EditText mHost;
    public EditText mPort;
    public EditText mName;
    public CheckBox mSSL;
    public Spinner mSSLAcceptAnyList;
    public ImageView mSSLAcceptAnyListEditButton;

    public Spinner mLoginModeList;
    public ImageView mLoginModeListEditButton;
    /**
     * Kept as a field because SetConnectionSettings needs it to turn a LoginMode back into a
     * spinner position.
     */
    private ArrayAdapter<CharSequence> mLoginModePickListAdapter;

    AstroSystemSettings mAstroSystemSettings;
    /**
     * Holds an empty string rather than null after onCreate, so Save can call isEmpty directly; it
     * becomes non-empty once createSystem has stored a new entry.
     */
    String mSystemFilePath;
    public EditText mAstroHost;
    public EditText mBlsaPort;
    public EditText mAimInstance;
    public CheckBox mSSLAstro;
    public Spinner mSSLAcceptAnyListAstro;
    public ImageView mSSLAcceptAnyListEditButtonAstro;

    public EditText mProfileKey;
    public EditText mOpenIdDiscoveryUri;
    public EditText mOpenIdClientId;
    public EditText mOpenIdRedirectUri;
    public EditText mOpenIdEndSessionRedirectUri;
    public EditText mOpenIdAuthorizationScope;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.system_edit_astro_system);

        // Created before Load runs, because Load reads the entry through it.
        mAstroSystemSettings = new AstroSystemSettings(this, false);

        setContentView(R.layout.edit_astro_system);

        // create a new 'action'
        ActionItem importSettingsActionItem = new ActionItem();
        importSettingsActionItem.Id = IMPORT_SETTINGS;
        importSettingsActionItem.Text = getString(R.string.import_settings);
        // Taps on this item come back through onActionSelected with Id IMPORT_SETTINGS.
        _actionbar.addAction(importSettingsActionItem);

        Intent intent = getIntent();

        mSystemFilePath = intent.getStringExtra(EditAstroSystemActivity.SYSTEM_FILEPATH);
        // Normalised so that later checks only have to test for an empty path.
        if (mSystemFilePath == null)
            mSystemFilePath = "";

        mHost = (EditText) findViewById(R.id.etHost);
        mName = (EditText) findViewById(R.id.etName);
        mPort = (EditText) findViewById(R.id.etPort);
        mSSL = (CheckBox) findViewById(R.id.chkSSL);

        mSSLAcceptAnyList = (Spinner) findViewById(R.id.spinnerSSLAcceptAnyCertificate);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this,
                R.array.sslAcceptAnyCertificate_entries,
                R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The selected position in this spinner is stored as the SSLAcceptAnyCertificate integer,
        // so the order of sslAcceptAnyCertificate_entries fixes what each stored number means.
        mSSLAcceptAnyList.setAdapter(adapter);

        mSSLAcceptAnyListEditButton = (ImageView) findViewById(R.id.image_view_edit_sslAcceptAny_value);
        mSSLAcceptAnyListEditButton.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                // The image only opens the spinner's drop-down; the choice itself is still made
                // and held by the spinner.
                mSSLAcceptAnyList.performClick();
            }
        });

        mLoginModeList = (Spinner) findViewById(R.id.spinnerLoginMode);
        mLoginModePickListAdapter = ArrayAdapter.createFromResource(
                this,
                R.array.loginMode_entries,
                R.layout.spinner_item);
        mLoginModePickListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Entry strings must be spelled exactly like LoginMode constant names, because Save
        // converts the selected text with LoginMode.valueOf and SetConnectionSettings looks up the
        // constant's toString in this adapter.
        mLoginModeList.setAdapter(mLoginModePickListAdapter);
        mLoginModeListEditButton = (ImageView) findViewById(R.id.image_view_edit_login_mode_value);
        mLoginModeListEditButton.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                mLoginModeList.performClick();
            }
        });

        // Astro
        mProfileKey = (EditText) findViewById(R.id.etProfileKey);
        mAstroHost = (EditText) findViewById(R.id.etAstroHost);
        mBlsaPort = (EditText) findViewById(R.id.etBlsaPort);
        mAimInstance = (EditText) findViewById(R.id.etAimInstance);

        mSSLAstro = (CheckBox) findViewById(R.id.chkSSLAstro);

        mSSLAcceptAnyListAstro = (Spinner) findViewById(R.id.spinnerSSLAcceptAnyCertificateAstro);
        ArrayAdapter<CharSequence> adapterAstro = ArrayAdapter.createFromResource(
                this,
                R.array.sslAcceptAnyCertificate_entriesAstro,
                R.layout.spinner_item);
        adapterAstro.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Same position-as-value rule as the general spinner, but against the separate
        // sslAcceptAnyCertificate_entriesAstro array.
        mSSLAcceptAnyListAstro.setAdapter(adapterAstro);

        mSSLAcceptAnyListEditButtonAstro = (ImageView) findViewById(R.id.image_view_edit_sslAcceptAny_valueAstro);
        mSSLAcceptAnyListEditButtonAstro.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                mSSLAcceptAnyListAstro.performClick();
            }
        });

        // OpenID
        mOpenIdClientId = (EditText) findViewById(R.id.etOpenIdClientId);
        mOpenIdDiscoveryUri = (EditText) findViewById(R.id.etOpenIdDiscoveryUri);
        mOpenIdRedirectUri = (EditText) findViewById(R.id.etOpenIdRedirectUri);
        mOpenIdEndSessionRedirectUri = (EditText) findViewById(R.id.etOpenIdEndSessionRedirectUri);
        mOpenIdAuthorizationScope = (EditText) findViewById(R.id.etOpenIdAuthorizationScope);


        // Runs only after every view field is assigned, since the Set methods write into them.
        Load();
    }

    private void Load() {

        // A new system has an empty path, so its form keeps the layout's initial values.
        if (mSystemFilePath != null && !mSystemFilePath.isEmpty()) {
            AstroSystemInfo astroSysInfo = mAstroSystemSettings.fetchSystem(mSystemFilePath);

            SetConnectionSettings(astroSysInfo);
            SetAstroConnectionSettings(astroSysInfo);
            SetOpenIdSettings(astroSysInfo);
        }
    }

    private void SetConnectionSettings(AstroSystemInfo astroSysInfo) {
        mName.setText(astroSysInfo.Name);
        mHost.setText(astroSysInfo.Host);
        // Port is an int and is shown as decimal text, so 4502 becomes "4502".
        mPort.setText(Integer.toString(astroSysInfo.Port));
        mSSL.setChecked(astroSysInfo.SSL);
        mSSLAcceptAnyList.setSelection(astroSysInfo.SSLAcceptAnyCertificate);
        // getPosition returns the index of the adapter entry whose text equals the enum's
        // toString, and that index becomes the selection.
        mLoginModeList.setSelection(mLoginModePickListAdapter.getPosition(astroSysInfo.LoginMode.toString()));
    }

    private void SetAstroConnectionSettings(AstroSystemInfo astroSysInfo) {
        mProfileKey.setText(astroSysInfo.ProfileKey);
        mAstroHost.setText(astroSysInfo.AstroHost);
        mBlsaPort.setText(Integer.toString(astroSysInfo.BlsaPort));
        mAimInstance.setText(astroSysInfo.AimInstance);
        mSSLAstro.setChecked(astroSysInfo.SSLAstro);
        // The Astro value is read through a getter, unlike the public field used for the general
        // spinner.
        mSSLAcceptAnyListAstro.setSelection(astroSysInfo.getSSLAcceptAnyCertificateAstro());
    }

    private void SetOpenIdSettings(AstroSystemInfo astroSysInfo) {
        // parseOpenIdSetup also calls this with a freshly built AstroSystemInfo, so it writes only
        // the five OpenID fields and leaves the rest of the form alone.
        mOpenIdClientId.setText(astroSysInfo.OpenIdInfo.ClientId);
        mOpenIdDiscoveryUri.setText(astroSysInfo.OpenIdInfo.DiscoveryUri);
        mOpenIdRedirectUri.setText(astroSysInfo.OpenIdInfo.RedirectUri);
        mOpenIdEndSessionRedirectUri.setText(astroSysInfo.OpenIdInfo.EndSessionRedirectUri);
        mOpenIdAuthorizationScope.setText(astroSysInfo.OpenIdInfo.AuthorizationScope);
    }

    /**
     * Reads every field first, then treats a form whose name and host are both blank as a request
     * to remove the entry.
     */
    void Save() {
        String name = mName.getText().toString().trim();
        String host = mHost.getText().toString().trim();
        boolean ssl = mSSL.isChecked();
        int sslAcceptAnyCertificate = mSSLAcceptAnyList.getSelectedItemPosition();
        // Throws IllegalArgumentException if the selected entry text is not the name of a
        // LoginMode constant.
        LoginMode loginMode = LoginMode.valueOf(mLoginModeList.getSelectedItem().toString());

        // Astro
        String profileKey = mProfileKey.getText().toString().trim();
        String astroHost = mAstroHost.getText().toString().trim();
        String aimInstance = mAimInstance.getText().toString().trim();
        boolean sslAstro = mSSLAstro.isChecked();
        int sslAcceptAnyCertificateAstro = mSSLAcceptAnyListAstro.getSelectedItemPosition();

        // OpenID
        String openIDClientId = mOpenIdClientId.getText().toString().trim();
        String openIDDiscoveryUri = mOpenIdDiscoveryUri.getText().toString().trim();
        String openIDRedirectUri = mOpenIdRedirectUri.getText().toString().trim();
        String openIDEndSessionRedirectUri = mOpenIdEndSessionRedirectUri.getText().toString().trim();
        String openIDAuthorizationScope = mOpenIdAuthorizationScope.getText().toString().trim();

        // If both are blank on an existing entry, it is deleted. If both are blank on a new entry,
        // nothing is saved, so backing out of an empty new form leaves no record. Filling in
        // either one keeps the entry.
        if (name.length() == 0 && host.length() == 0) {
            if (!mSystemFilePath.isEmpty()) {
                mAstroSystemSettings.deleteSystem(mSystemFilePath);
            }
        } else {

            // Fallbacks used when a port field cannot be parsed as a whole number.
            int port = 4502;
            int blsaPort = 58031;

            // Each port is parsed on its own, so a bad value in one field does not discard the
            // other.
            try {
                // An empty field also throws NumberFormatException, so clearing the port field
                // saves 4502.
                port = Integer.parseInt(mPort.getText().toString());
            } catch (NumberFormatException e) {
                // keep the default port
            }
            try {
                // Likewise, a blank or non-numeric BLSA port field saves 58031.
                blsaPort = Integer.parseInt(mBlsaPort.getText().toString());
            } catch (NumberFormatException e) {
                // keep the default port
            }

            // A new object is filled from the form each time, so the saved entry holds only the
            // form's values plus whatever AstroSystemInfo sets on construction.
            AstroSystemInfo astroSystemInfo = new AstroSystemInfo();
            astroSystemInfo.Name = name;
            astroSystemInfo.Port = port;
            astroSystemInfo.Host = host;
            astroSystemInfo.SSL = ssl;
            astroSystemInfo.SSLAcceptAnyCertificate = sslAcceptAnyCertificate;
            astroSystemInfo.LoginMode = loginMode;

            astroSystemInfo.AstroHost = astroHost;
            astroSystemInfo.ProfileKey = profileKey;
            astroSystemInfo.BlsaPort = blsaPort;
            astroSystemInfo.AimInstance = aimInstance;
            astroSystemInfo.SSLAstro = sslAstro;
            astroSystemInfo.setSSLAcceptAnyCertificateAstro(sslAcceptAnyCertificateAstro);

            astroSystemInfo.OpenIdInfo.ClientId = openIDClientId;
            astroSystemInfo.OpenIdInfo.DiscoveryUri = openIDDiscoveryUri;
            astroSystemInfo.OpenIdInfo.RedirectUri = openIDRedirectUri;
            astroSystemInfo.OpenIdInfo.EndSessionRedirectUri = openIDEndSessionRedirectUri;
            astroSystemInfo.OpenIdInfo.AuthorizationScope = openIDAuthorizationScope;

            // Marks the entry as an Astro system on every save.
            astroSystemInfo.SystemType = SystemType.Astro;

            // Updating keeps the entry at its existing path. Creating returns a path that is kept,
            // so a second Save in the same session updates the entry instead of creating another.
            if (!mSystemFilePath.isEmpty()) {
                mAstroSystemSettings.updateSystem(mSystemFilePath, astroSystemInfo);
            } else {
                mSystemFilePath = mAstroSystemSettings.createSystem(astroSystemInfo);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Runs before navigating, so the changes are stored before the overview screen is shown.
        Save();

        Intent intent = new Intent(this, EditSystemOverviewActivity.class);

        // With CLEAR_TOP and SINGLE_TOP, an EditSystemOverviewActivity already in the task is
        // brought forward and the activities above it, this one included, are finished, instead of
        // a second overview being stacked on top.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        intent.addFlags(flags);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onActionSelected(ActionItem actionItem) {
        // Only the import item is handled here; any other id returns false.
        if (actionItem.Id == IMPORT_SETTINGS) {
            fireImportSettingsDialog();
            return true;
        }

        return false;
    }

    private void fireImportSettingsDialog() {

        Intent importSettingsIntent = new Intent(this, ImportSettingsActivity.class);
        // The import screen receives a three-element String array: the Astro identifier, then the
        // trimmed Astro host and the trimmed profile key as currently typed, not as last saved.
        importSettingsIntent.putExtra("ImportInputData", createImportInput());
        startActivityForResult(importSettingsIntent, IMPORT_SETTINGS_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled import, or a result for another request code, leaves the form untouched.
        if (requestCode == IMPORT_SETTINGS_REQUEST_CODE && resultCode == RESULT_OK) {
            Document importSettingsXmlDoc;
            importSettingsXmlDoc = getImportSettingsDataFromIntent(data);
            parseOpenIdSetup(importSettingsXmlDoc);
        }
    }

    private Document getImportSettingsDataFromIntent(Intent data) {
        Document result = null;
        // Without the ImportOutputData extra the result stays null, which parseOpenIdSetup treats
        // as nothing to import.
        if (data.hasExtra("ImportOutputData")) {
            result = Import.convertStringToXMLDocument(data.getStringExtra("ImportOutputData"));
        }
        return result;
    }

    private String[] createImportInput() {
        String arrImportInput[] = {
                ImportSettingsActivity.ImportSystemIdentifier.Astro.toString(),
                mAstroHost.getText().toString().trim(),
                mProfileKey.getText().toString().trim()};
        return arrImportInput;
    }

    private void parseOpenIdSetup(Document importSettingsDoc) {
        if (importSettingsDoc == null)
            return;

        // Expects the imported XML to hold an X2 element containing OidSettings, whose child
        // elements carry the five OpenID values.
        Element x2 = DomHelper.getChildElementByName(importSettingsDoc, "X2");
        Element oidSettings = DomHelper.getChildElementByName(x2, "OidSettings");

        String authority = DomHelper.getChildElementSubValue(oidSettings, "Authority");
        String clientId = DomHelper.getChildElementSubValue(oidSettings, "ClientId");
        String redirectUri = DomHelper.getChildElementSubValue(oidSettings, "RedirectUri");
        String endSessionRedirectUri = DomHelper.getChildElementSubValue(oidSettings, "EndSessionRedirectUri");
        String authorizationScope = DomHelper.getChildElementSubValue(oidSettings, "AuthorizationScope");

        AstroSystemInfo importedOpenIdSettings = new AstroSystemInfo();
        // The imported Authority value goes into the discovery URI field.
        importedOpenIdSettings.OpenIdInfo.DiscoveryUri = authority;
        importedOpenIdSettings.OpenIdInfo.ClientId = clientId;
        importedOpenIdSettings.OpenIdInfo.RedirectUri = redirectUri;
        importedOpenIdSettings.OpenIdInfo.EndSessionRedirectUri = endSessionRedirectUri;
        importedOpenIdSettings.OpenIdInfo.AuthorizationScope = authorizationScope;

        // Only the screen is updated here; the values reach storage when Save runs on back.
        SetOpenIdSettings(importedOpenIdSettings);

    }
}
