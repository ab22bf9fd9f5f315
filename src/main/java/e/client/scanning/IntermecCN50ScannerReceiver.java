/*
 * Connects to the Intermec AIDC service and forwards each scan, with the AIM prefix stripped and
 * unprintable characters replaced, to an IScannable client. register starts the service
 * connection. onConnect then creates the reader with the current enabled flag and turns off
 * virtual wedge output. unregister closes both and disconnects the service.
 */
package e.client.scanning;

import android.app.Activity;

import com.intermec.aidc.AidcManager;
import com.intermec.aidc.BarcodeReadEvent;
import com.intermec.aidc.BarcodeReadListener;
import com.intermec.aidc.BarcodeReader;
import com.intermec.aidc.BarcodeReaderException;
import com.intermec.aidc.VirtualWedge;
import com.intermec.aidc.VirtualWedgeException;

import e.client.common.ScannerMode;

public class IntermecCN50ScannerReceiver implements BarcodeReadListener,
	AidcManager.IServiceListener, IScannerAdapter {

	IScannable _client;
	private boolean _isEnabled;
	private BarcodeReader _bcr;
	private VirtualWedge _wedge;

	/**
	 * _isEnabled starts false, so Off mode changes nothing; before onConnect only the flag is set.
	 */
	public IntermecCN50ScannerReceiver(IScannable client, ScannerMode mode) {
		_client = client;
		if (mode == ScannerMode.Off) {
			setScannerEnabled(false);
		} else {
			// Enable by default
			setScannerEnabled(true);
		}
	}

	@Override
	public void barcodeRead(BarcodeReadEvent event) {
		String code = event.getBarcodeData();
		// Same prefix stripping as the Honeywell receiver: "]C0123" with AIM "]C0" gives "123".
		if (code.startsWith(event.getAim())) {
			code = code.substring(event.getAim().length());
		}
		code = BarcodeProcessor.replaceUnprintableCharacters(code);
		_client.fireScannerEvent(code, true);
	}

	@Override
	public void onConnect() {
		try {
			_bcr = new BarcodeReader();
			// Applies any enable or disable made before the connection existed.
			_bcr.setScannerEnable(_isEnabled);
			_bcr.addBarcodeReadListener(this);
			_wedge = new VirtualWedge();
			// Turn off the virtual wedge output
			_wedge.setEnable(false);
		} catch (BarcodeReaderException e) {
			e.printStackTrace();
		} catch (VirtualWedgeException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDisconnect() {
		// Stops scanning, but the reader object is kept.
		setScannerEnabled(false);
	}

	@Override
	public void register(Activity activitiy) {
		AidcManager.connectService(activitiy, this);
	}

	@Override
	public void unregister(Activity activitiy) {
		_isEnabled = false;
		try {
			if (_bcr != null) {
				_bcr.close();
				_bcr = null;
			}
			if (_wedge != null) {
				// _isEnabled was just cleared, so this turns the wedge off.
				_wedge.setEnable(_isEnabled);
				_wedge = null;
			}
		} catch (VirtualWedgeException e) {
			e.printStackTrace();
		}
		AidcManager.disconnectService();
	}

	@Override
	public void setScannerEnabled(boolean enabled) {
		if (enabled == _isEnabled) {
			return;
		}
		_isEnabled = enabled;
		try {
			// Without a reader only the flag changes, and onConnect applies it later.
			if (_bcr != null) {
				_bcr.setScannerEnable(_isEnabled);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
