/*
 * Lets the user fetch system settings from a web address and returns the fetched XML to the
 * activity that started it. The caller's string-array extra selects Extend or Astro mode and
 * prefills the host plus either a system name or a profile key. Every edit to host or profile key
 * rebuilds the import address through Import, and a barcode scan overwrites the address directly.
 * The import button starts Import.getSettings. Its callback either shows an error toast and keeps
 * the screen open, or returns RESULT_OK with the XML under ImportOutputData. Back returns
 * RESULT_CANCELED. The ScannerManager is created in onStart and released in onStop or onDestroy.
 */
package e.client;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import e.client.ImportSystemSettings.Import;
import e.client.ImportSystemSettings.ImportRequestData;
import e.client.ImportSystemSettings.ImportResponse;
import e.client.actionbar.ActionItem;
import e.client.actionbar.ActionbarActivity;
import e.client.common.ScannerMode;
import e.client.scanning.IScannable;
import e.client.scanning.ScannerHelper;
import e.client.scanning.ScannerManager;
import e.client.util.Log;

import java.io.FileNotFoundException;

public class ImportSettingsActivity extends ActionbarActivity implements IScannable {
    /**
     * Intent extra keys shared with callers: the input is a three-element string array, and the
     * output is the settings XML as a string.
     */
    public static final String ImportInputData = "ImportInputData";
    public static final String ImportOutputData = "ImportOutputData";
    private static final String LogTag = "ImportSettings";
    private EditText _host;
    private EditText _profileKey;
    private TextView _hostLabel;
    private TextView _profileKeyLabel;
    private EditText _importUrl;
    private Button _importButton;
    /**
     * Assigned only in Extend mode, where it is passed to createImportWebAddress.
     */
    private String _systemName;
    public enum ImportSystemIdentifier {
        Extend,
        Astro,
        None
    }
    /**
     * Set from the intent during onCreate; while it is None, buildWebbAddress produces an empty
     * address.
     */
    private ImportSystemIdentifier _currentSystemId = ImportSystemIdentifier.None;
    private Import _importSystemSettings;
    private ScannerHelper _scannerHelper;
    private ScannerManager _scannerManager;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.import_system_caption);
        setContentView(R.layout.import_settings);

        _hostLabel = (TextView) findViewById(R.id.tvHost);
        _host = (EditText) findViewById(R.id.etHost);
        _profileKeyLabel = (TextView) findViewById(R.id.tvProfileKey);
        _profileKey = (EditText) findViewById(R.id.etProfileKey);
        _importUrl = (EditText) findViewById(R.id.etImportUrl);
        _importButton = (Button) findViewById(R.id.importButton);
        _scannerHelper = new ScannerHelper(this);

        // Rebuilds the address on each change, replacing anything typed or scanned into the import
        // URL field.
        _host.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                buildWebbAddress();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        _profileKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                buildWebbAddress();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        _importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importSystemSettings();
            }
        });

        // Must run first so the mode and prefilled values are known. The rebuild after it is still
        // needed: in Extend mode, _host.setText fires the watcher before _systemName is assigned.
        getImportInputFromIntent(getIntent());
        buildWebbAddress();
    }

    /**
     * As on the login screens: when the wedge scanner consumes a key, the key goes no further.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (_scannerHelper.isScanningEnabled()) {
            if (_scannerManager != null && _scannerManager.isWedgeScannerEnabled()) {
                boolean scannerKeyEvent = _scannerManager.onWedgeScannerEvent(event);
                return scannerKeyEvent || super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The scanners are joined as on the login screens; scanning is switched on after the
     * initialization, so every adapter sees the change.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Creates a manager on the first start. It builds a new one again whenever scanning is
        // enabled and ValtaLor scanning is not, since that is the case in which onStop disposed of
        // it.
        if (_scannerManager == null || _scannerHelper.isScanningEnabled() && !_scannerHelper.isValtaLorScanningEnabled()) {
            _scannerManager = new ScannerManager(this);
            _scannerManager.InitializeScannerSupport();
            _scannerManager.setScannerMode(ScannerMode.On);
        }
    }

    @Override
    protected void onStop() {
        // Uses the same condition as onStart; in any other case the manager lives on until
        // onDestroy.
        if (_scannerHelper.isScanningEnabled() && !_scannerHelper.isValtaLorScanningEnabled()) {
            disposeResources();
        }
        super.onStop();
    }

    private void disposeResources() {
        if (_scannerManager != null) {
            _scannerManager.RemoveScannerSupport();
            _scannerManager.cleanUp();
            // Clearing the field lets onStart build a fresh manager and turns a second call here
            // into a no-op.
            _scannerManager = null;
        }
    }

    @Override
    public void fireScannerEvent(String data) {
        fireScannerEvent(data, false);
    }

    @Override
    public void fireScannerEvent(String data, boolean autoLogin) {
        // The autoLogin flag is ignored; the scanned text replaces the import address until host
        // or profile key is edited again.
        _importUrl.setText(data);
    }

    @Override
    public void onBackPressed() {
        // Does not call super; the cancel result is set before the activity finishes.
        handleImportSystemSettingsCancel();
    }

    @Override
    protected void onDestroy() {
        disposeResources();
        super.onDestroy();
    }

    @Override
    public boolean onActionSelected(ActionItem item) {
        return false;
    }

    private void getImportInputFromIntent(Intent intent) {
        // Index 0 must name Extend or Astro; any other value, None included, throws
        // IllegalArgumentException. Index 2 is the system name for Extend but the profile key for
        // Astro.
        String[] importInput = intent.getStringArrayExtra(ImportInputData);

        if(importInput[0].equals(ImportSystemIdentifier.Extend.toString())) {
            _currentSystemId = ImportSystemIdentifier.Extend;
            _host.setText(importInput[1]);
            _systemName = importInput[2];
        }
        else if (importInput[0].equals(ImportSystemIdentifier.Astro.toString())) {
            _currentSystemId = ImportSystemIdentifier.Astro;
            _host.setText(importInput[1]);
            _profileKey.setText(importInput[2]);
        }
        else {
            throw new IllegalArgumentException("The system identifier " + importInput[0] + " is not recognized!");
        }
    }

    private void buildWebbAddress() {

        String importWebAddress = "";
        if(_currentSystemId == ImportSystemIdentifier.Extend) {
            importWebAddress = Import.createImportWebAddress(_host.getText().toString().trim(), _systemName);
        }
        else if(_currentSystemId == ImportSystemIdentifier.Astro) {
            String host = _host.getText().toString().trim();
            String profileKey = _profileKey.getText().toString().trim();

            // An Astro address always gets both parts: a blank value is replaced by the field's
            // label in brackets, so a label reading Host gives [Host].
            if (host.isEmpty()) {
                // In case host value is not to be used in import, we fill in a general text
                host = String.format("[%s]", _hostLabel.getText());
            }
            if (profileKey.isEmpty()) {
                // In case profileKey value is not to be used in import, we fill in a general text
                profileKey =  String.format("[%s]", _profileKeyLabel.getText());
            }

            importWebAddress = Import.createAstroImportWebAddress(host, profileKey);
        }

        _importUrl.setText(importWebAddress);
    }

    private void importSystemSettings() {

        // Fail fast if nothing to do
        if(_importUrl.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, getString(R.string.import_system_missing_url_value), Toast.LENGTH_LONG).show();
            return;
        }

        Toast.makeText(this, getString(R.string.import_system_fetching_settings_please_wait), Toast.LENGTH_SHORT).show();

        String downloadUri = _importUrl.getText().toString().trim();
        ImportRequestData importData = new ImportRequestData(downloadUri);
        _importSystemSettings = new Import();
        // A new Import is made for each request, and the response arrives through the method
        // reference below.
        _importSystemSettings.getSettings(importData, ImportSettingsActivity.this::handleImportSystemSettingsResponse);
    }

    /**
     * On failure the activity stays open so the user can try again. A FileNotFoundException gets
     * its own no-settings message, and any other exception gets the general failure message.
     */
    private void handleImportSystemSettingsResponse(ImportResponse response, String message, Exception e) {

        if (e != null) {
            Log.e(LogTag, message, e);

            if(e instanceof FileNotFoundException) {
                Toast.makeText(this, getString(R.string.fetching_settings_no_settings_found), Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(this, getString(R.string.fetching_settings_failed), Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.fetching_settings_succeeded), Toast.LENGTH_SHORT).show();
            handleImportSystemSettingsComplete(response.getSystemsSettingsXmlString());
        }
    }

    private void handleImportSystemSettingsComplete(String settingsAsString) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(ImportOutputData, settingsAsString);
        // EditSystemActivity reads ImportOutputData in onActivityResult and parses it as XML.
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void handleImportSystemSettingsCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
