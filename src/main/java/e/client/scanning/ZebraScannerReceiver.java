/*
 * Adapter for a scanner service that delivers scans as broadcast intents. register reads the
 * configured action name from settings, registers this receiver for it and sends an enable or
 * disable command broadcast that matches _isEnabled. onReceive accepts only that action with a
 * data string, cleans the data and passes it to the client. The constructor calls register itself,
 * so the adapter is live once built. setScannerEnabled only sends command broadcasts; the receiver
 * stays registered until unregister.
 */
package e.client.scanning;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import e.client.R;
import e.client.common.ScannerMode;
import e.client.config.DeviceSettingsScannerZebra;

public class ZebraScannerReceiver extends BroadcastReceiver implements IScannerAdapter {

    private DeviceSettingsScannerZebra _deviceSettingsZebra;

    /**
     * Read from settings in register, and used both in the intent filter and in the check at the
     * top of onReceive.
     */
    private String _x2ScannerIntentName;

    /**
     * Action and extra keys of the command broadcast that switches the scanner service's input on
     * or off, and the extra key that carries scan data.
     */
    private static final String SCANNER_ACTION_TAG = "com.symbol.datawedge.api.ACTION";
    private static final String SCANNER_INPUT_PLUGIN = "com.symbol.datawedge.api.SCANNER_INPUT_PLUGIN";
    private static final String DATA_STRING_TAG = "com.symbol.datawedge.data_string";
    private static final String SCANNER_INPUT_ENABLE = "ENABLE_PLUGIN";
    private static final String SCANNER_INPUT_DISABLE = "DISABLE_PLUGIN";
    IScannable _client;
    private boolean _isEnabled;
    private Activity _activity;

    public ZebraScannerReceiver(IScannable client, Activity context, ScannerMode mode) {
        // Only ScannerMode.On enables this adapter; Off, null and any other value leave it
        // disabled, whereas the wedge adapter enables on anything but Off.
        this._isEnabled = mode == ScannerMode.On;
        this._client = client;
        this._activity = context;
        register(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getAction().equals(this._x2ScannerIntentName)) {
            return;
        }

        if (!intent.hasExtra(DATA_STRING_TAG)) {
            return;
        }

        String scanData = intent.getStringExtra(DATA_STRING_TAG);

        // getStringExtra can still return null when the extra is present but is not a non-null
        // string.
        if (scanData == null) {
            return;
        }

        scanData = BarcodeProcessor.replaceUnprintableCharacters(scanData);
        this._client.fireScannerEvent(scanData, true);
    }

    @Override
    public void register(Activity activity) {
        this._activity = activity;
        this._deviceSettingsZebra = new DeviceSettingsScannerZebra(activity);
        this._x2ScannerIntentName = this._deviceSettingsZebra.getZebraIntent(this._activity.getResources().getString(R.string.preferences_zebra_intent_defaultvalue));

        IntentFilter filter = new IntentFilter();
        // With this category in the filter, incoming intents that carry the default category still
        // match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addAction(_x2ScannerIntentName);
        // DataWedge is another app: from target SDK 34 its broadcasts reach only an exported receiver.
        ContextCompat.registerReceiver(this._activity, this, filter, ContextCompat.RECEIVER_EXPORTED);
        // Every registration resends the current state so that the scanner service matches
        // _isEnabled.
        if (_isEnabled) {
            this.enableScanner();
        } else {
            this.disableScanner();
        }
    }

    @Override
    public void unregister(Activity activity) {
        this._activity = activity;
        // The disable command goes out first, while the receiver is still registered.
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and RemoveScannerSupport catches it.
        this.disableScanner();
        this._activity.unregisterReceiver(this);
    }

    @Override
    public void setScannerEnabled(boolean enabled) {
        // An unchanged flag sends no broadcast; before an activity is stored, the flag is only
        // recorded.
        if (enabled == this._isEnabled) {
            return;
        }

        this._isEnabled = enabled;
        if (this._activity != null) {
            if (enabled) {
                this.enableScanner();
            } else {
                this.disableScanner();
            }
        }
    }

    /**
     * Each call sends a separate command broadcast through the stored activity; enableScanner and
     * disableScanner differ only in the value of the plugin extra.
     */
    private void enableScanner() {
        Intent i = new Intent();
        i.setAction(SCANNER_ACTION_TAG);
        i.putExtra(SCANNER_INPUT_PLUGIN, SCANNER_INPUT_ENABLE);
        this._activity.sendBroadcast(i);
    }

    private void disableScanner() {
        Intent i = new Intent();
        i.setAction(SCANNER_ACTION_TAG);
        i.putExtra(SCANNER_INPUT_PLUGIN, SCANNER_INPUT_DISABLE);
        this._activity.sendBroadcast(i);
    }

}
