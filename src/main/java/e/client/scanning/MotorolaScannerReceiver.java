/*
 * Listens for DataWedge broadcasts on a configurable intent action and forwards the data_string
 * extra, with unprintable characters replaced, to an IScannable client. Here enabling means
 * registering the receiver. register does nothing while disabled, and setScannerEnabled registers
 * or unregisters once an activity is known. _isRegistered keeps unregister from removing a
 * receiver that was never registered.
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
import e.client.config.DeviceSettingsScannerMotorola;

public class MotorolaScannerReceiver extends BroadcastReceiver implements IScannerAdapter {

	IScannable _client;
	private boolean _isEnabled;
	public static final String DATA_STRING_TAG = "com.motorolasolutions.emdk.datawedge.data_string";
	private Activity _activity;
	private boolean _isRegistered;

	/**
	 * No activity is known yet, so this only sets the flag; the first register call acts on it.
	 */
	public MotorolaScannerReceiver(IScannable client, ScannerMode mode) {
		_client = client;
		if (mode == ScannerMode.Off) {
			setScannerEnabled(false);
		} else {
			// Enable by default
			setScannerEnabled(true);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The barcode arrives as a string extra under DATA_STRING_TAG. No AIM prefix is stripped
		// here.
		String barcodeData = intent.getStringExtra(DATA_STRING_TAG);
		barcodeData = BarcodeProcessor.replaceUnprintableCharacters(barcodeData);
		_client.fireScannerEvent(barcodeData, true);
	}

	@Override
	public void register(Activity activity) {
		_activity = activity;
		// The activity is stored even when disabled, so a later setScannerEnabled(true) can
		// register with it.
		if (!_isEnabled) {
			return;
		}
		DeviceSettingsScannerMotorola settings = new DeviceSettingsScannerMotorola(_activity);
		// Falls back to the resource default when no intent action is configured.
		String motorolaIntent = settings.getMotorolaIntent(activity.getResources().getString(
				R.string.preferences_motorola_et1_intent_defaultvalue));
		// DataWedge is another app: from target SDK 34 its broadcasts reach only an exported receiver.
		ContextCompat.registerReceiver(_activity, this, new IntentFilter(motorolaIntent), ContextCompat.RECEIVER_EXPORTED);
		_isRegistered = true;
	}

	@Override
	public void unregister(Activity activity) {
		// The activity is stored so setScannerEnabled can re-register later.
		_activity = activity;
		if (!_isRegistered) {
			return;
		}
		activity.unregisterReceiver(this);
		_isRegistered = false;
	}

	@Override
	public void setScannerEnabled(boolean enabled) {
		if (enabled == _isEnabled) {
			return;
		}
		_isEnabled = enabled;
		if (_activity != null) {
			if (enabled) {
				register(_activity);
			} else {
				unregister(_activity);
			}
		}
	}
}
