/*
 * Adapter for keyboard-wedge scanners that receives finished barcodes through onBarcode, called by
 * ScannerManager.sendWedgeScanningEvent, rather than through broadcast intents; onReceive ignores
 * every intent. register stores the activity and loads the wedge prefix and suffix that onBarcode
 * strips before handing the barcode to the client. Once an activity is known, setScannerEnabled
 * calls register or unregister when the flag changes.
 */
package e.client.scanning;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import e.client.R;
import e.client.common.ScannerMode;
import e.client.config.DeviceSettingsScannerWedge;

public class WedgeScannerReceiver extends BroadcastReceiver implements IScannerAdapter {
    private boolean _isEnabled;
    private IScannable _client;
    private DeviceSettingsScannerWedge _deviceSettingsScannerWedge;
    private String _prefix;
    private String _suffix;
    private Activity _activity;

    /**
     * No activity is stored yet, so setScannerEnabled only records the flag; for Off the flag is
     * already false and the call returns at once.
     */
    public WedgeScannerReceiver(IScannable client, ScannerMode mode) {
        this._client = client;
        if (mode == ScannerMode.Off) {
            this.setScannerEnabled(false);
        } else {
            this.setScannerEnabled(true);
        }
    }

    /**
     * Requires register first, because String.replace throws NullPointerException while _prefix or
     * _suffix is null. Example "[12]" with prefix "[" and suffix "]" becomes "12"; every
     * occurrence is removed, including any inside the data.
     */
    public void onBarcode(String barcode) {
        barcode = BarcodeProcessor.replaceUnprintableCharacters(barcode);
        barcode = barcode.replace(_prefix, "");
        barcode = barcode.replace(_suffix, "");

        _client.fireScannerEvent(barcode, true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //do nothing
    }

    @Override
    public void register(Activity activity) {
        this._activity = activity;
        _deviceSettingsScannerWedge = new DeviceSettingsScannerWedge(_activity);

        // Without an activity there are no resource strings to use as fallbacks.
        if (this._activity != null) {
            _prefix = _deviceSettingsScannerWedge.getWedgePrefix(this._activity.getString(R.string.preferences_wedge_prefix_defaultvalue));
            _suffix = _deviceSettingsScannerWedge.getWedgeSuffix(this._activity.getString(R.string.preferences_wedge_suffix_defaultvalue));
        } else {
            _prefix = _deviceSettingsScannerWedge.getWedgePrefix("");
            _suffix = _deviceSettingsScannerWedge.getWedgeSuffix("");
        }
    }

    /**
     * The catch covers Android's IllegalArgumentException for a receiver that is not registered
     * with the activity.
     */
    @Override
    public void unregister(Activity activity) {
        this._activity = activity;

        try {
            this._activity.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
    }

    @Override
    public void setScannerEnabled(boolean enabled) {
        // Returning on an unchanged flag avoids repeated register or unregister calls.
        if (enabled == this._isEnabled) {
            return;
        }

        this._isEnabled = enabled;
        if (this._activity != null) {
            if (enabled) {
                this.register(this._activity);
            } else {
                this.unregister(this._activity);
            }
        }
    }
}
