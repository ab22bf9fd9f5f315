/*
 * Connects to the Honeywell AIDC service, claims a reader for each connected barcode device, and
 * passes each scan to an IScannable client with the AIM prefix stripped and unprintable characters
 * replaced. There are two ways in. The activity constructor only reads the profile names and
 * reports them to the profile listener. The client constructor sets the enabled flag, and register
 * then reads the configured profile name and asks AidcManager for the onCreated callback, which
 * builds the readers. setScannerEnabled changes readers that already exist, and onCreated applies
 * the flag to readers it creates later. unregister closes the readers and the manager.
 */
package e.client.scanning;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.BarcodeReaderInfo;
import com.honeywell.aidc.InvalidScannerNameException;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;

import e.client.R;
import e.client.common.ScannerMode;
import e.client.config.DeviceSettingsScannerHoneywell;
import e.client.util.Log;

import java.util.ArrayList;
import java.util.List;

public class HoneywellScannerReceiver implements BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener,
		IScannerAdapter, AidcManager.CreatedCallback {

	IScannable _client;
	/**
	 * Static, so every instance shares one reader list; onCreated replaces it and unregister
	 * clears it.
	 */
	private static List<BarcodeReader> _barcodeReaders = null;
	private boolean _isEnabled;
	public AidcManager _manager;
	private IProfileListener _profileListener;
	List<String> _profiles;
	private String _profileName;
	private Context _context;

	/**
	 * Used only to list profile names. It opens a temporary reader and manager and closes both,
	 * never claiming a reader. The list gets "DISABLED" at index 0 and goes to the profile
	 * listener only if one is set when the asynchronous callback runs.
	 */
	public HoneywellScannerReceiver(final Activity activity) {
		AidcManager.create(activity, new AidcManager.CreatedCallback() {
			@Override
			public void onCreated(AidcManager aidcManager) {
				try {
					BarcodeReader barcodeReader = aidcManager.createBarcodeReader();
					_profiles = barcodeReader.getProfileNames();
					barcodeReader.close();
					_profiles.add(0, "DISABLED");
					if (_profileListener != null) {
						_profileListener.onLoadedEvent(_profiles);
					}
				} catch (InvalidScannerNameException e) {
					e.printStackTrace();
				} finally {
					aidcManager.close();
				}
			}
		});
	}

	/**
	 * _isEnabled starts false, so Off mode changes nothing, while any other mode sets it true for
	 * onCreated to read.
	 */
	public HoneywellScannerReceiver(IScannable client, ScannerMode mode, Context context) {
		_client = client;
		_context = context;
		if (mode == ScannerMode.Off) {
			setScannerEnabled(false);
		} else {
			// Enable by default
			setScannerEnabled(true);
		}
	}

	@Override
	public void register(Activity activitiy) {
		DeviceSettingsScannerHoneywell settings = new DeviceSettingsScannerHoneywell(_context);
		// Read before AidcManager.create because onCreated uses it to pick each reader's profile.
		_profileName = settings.getHoneywellProfiles(activitiy.getResources().getString(
				R.string.preferences_honeywell_profile_name_defaultvalue));
		// TODO: AidcManager is now called twice, if the activity
		// constructor is used. Consider a new approach.
		AidcManager.create(activitiy, this);
	}

	@Override
	public void unregister(Activity activitiy) {
		// Cleared first so that a later setScannerEnabled(true) is not skipped as a no-op.
		_isEnabled = false;
		// An exception from any close skips the remaining closes and the manager release, and is
		// only logged.
		try {
			if (_barcodeReaders != null) {
				for (BarcodeReader _barcodeReader : _barcodeReaders) {
					if (_barcodeReader != null) {
						_barcodeReader.close();
					}
				}
			}
			_barcodeReaders = null;
			if (_manager != null) {
				_manager.close();
				_manager = null;
			}
		} catch (Exception e) {
			Log.e("HoneywellScannerReceiver", "Error: disconnecting scanner", e);
		}
	}

	@Override
	public void setScannerEnabled(boolean enabled) {
		// Only readers that already exist get the property; readers made later pick up _isEnabled
		// in onCreated.
		if (enabled == _isEnabled) {
			// Nothing to change
			return;
		}
		_isEnabled = enabled;
		if (_barcodeReaders != null) {
			for (BarcodeReader _barcodeReader : _barcodeReaders) {
				if (_barcodeReader != null) {
					try {
						if (_isEnabled) {
							_barcodeReader.setProperty("TRIG_CONTROL_MODE", "autoControl");
						} else {
							_barcodeReader.setProperty("TRIG_CONTROL_MODE", "disable");
						}
					} catch (Exception e) {
						Log.e("HoneywellScannerReceiver", "Error: Could not set scanner enabled to " +
								_isEnabled, e);
					}
				}
			}
		}
	}
	
	@Override
	public void onBarcodeEvent(BarcodeReadEvent event) {
		String code = event.getBarcodeData();
		// For example, data "]C0123" with AIM id "]C0" becomes "123"; data without that prefix
		// passes unchanged.
		if (code.startsWith(event.getAimId())) {
			code = code.substring(event.getAimId().length());
		}
		code = BarcodeProcessor.replaceUnprintableCharacters(code);
		// Passes true as the refocusAfterIn flag.
		_client.fireScannerEvent(code, true);
	}

	@Override
	public void onFailureEvent(BarcodeFailureEvent event) {
		Log.e("HoneywellScannerReceiver", "Error: Barcode event failed: " + event.toString());
	}

	@Override
	public void onTriggerEvent(TriggerStateChangeEvent event) {
		Log.e("HoneywellScannerReceiver", "Error: Trigger event failed: " + event.toString());
	}

	/**
	 * Runs asynchronously after register. It stores the manager for unregister and builds a fresh
	 * list with one claimed reader per connected device.
	 */
	@Override
	public void onCreated(AidcManager aidcManager) {
		try {
			_manager = aidcManager;
			List<BarcodeReaderInfo> deviceList = aidcManager.listConnectedBarcodeDevices();
			_barcodeReaders = new ArrayList<>();
			for (int i = 0; i < deviceList.size(); i++) {
				BarcodeReader barcodeReader = _manager.createBarcodeReader(deviceList.get(i).getName());
				// An empty name skips profile handling and leaves the reader's current settings.
				if (!"".equals(_profileName)) {
					// Apply the profile specified in the config
					List<String> profiles = barcodeReader.getProfileNames();
					boolean found = false;
					for (String profile : profiles) {
						// Matching ignores case, and the first match wins.
						if (_profileName.toLowerCase().equals(profile.toLowerCase())) {
							barcodeReader.loadProfile(profile);
							barcodeReader.setProperty("DPR_WEDGE", false);
							found = true;
							break;
						}
					}
					// The "DISABLED" check is case-sensitive, so a configured "disabled" with no
					// matching profile still shows the toast.
					if (!found && !_profileName.equals("DISABLED")) {
						Toast.makeText(_context, "Scanner profile " + _profileName + " not found",
								Toast.LENGTH_LONG).show();
					}
				}
				// An exception at any device ends the loop. Devices after it get no reader, while
				// earlier readers stay in the list.
				barcodeReader.claim();
				if (!_isEnabled) {
					// Applies a disable that was made before this reader existed.
					barcodeReader.setProperty("TRIG_CONTROL_MODE", "disable");
				}
				barcodeReader.addBarcodeListener(this);
				barcodeReader.addTriggerListener(this);
				_barcodeReaders.add(barcodeReader);
			}
		} catch (ScannerUnavailableException e) {
			Log.e("HoneywellScannerReceiver", "Error: Could not claim scanner", e);
		} catch (Exception e) {
			Log.e("HoneywellScannerReceiver", "Error: Could not connect to scanner", e);
		}
	}

	/**
	 * Must be set before the activity constructor's callback fires, or the loaded profiles are not
	 * reported.
	 */
	public void registerListener(IProfileListener profileListener) {
		_profileListener = profileListener;
	}
}
