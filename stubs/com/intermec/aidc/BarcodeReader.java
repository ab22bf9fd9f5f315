// Stand-in for the Intermec AIDC SDK's com.intermec.aidc.BarcodeReader: the device's scanner (see
// AidcManager). It needs the connected service, and reports scans while its scanner is enabled.
package com.intermec.aidc;

import java.util.ArrayList;
import java.util.List;

public class BarcodeReader {
	private final List<BarcodeReadListener> _listeners = new ArrayList<>();
	private boolean _scannerEnabled;

	public BarcodeReader() throws BarcodeReaderException {
		synchronized (AidcManager.class) {
			if (!AidcManager.isConnected()) {
				throw new BarcodeReaderException("The data collection service is not connected");
			}
			AidcManager.sOpenReaders.add(this);
		}
	}

	public void setScannerEnable(boolean enable) throws BarcodeReaderException {
		synchronized (AidcManager.class) {
			if (!AidcManager.sOpenReaders.contains(this)) {
				throw new BarcodeReaderException("The barcode reader is closed");
			}
			_scannerEnabled = enable;
		}
	}

	public void addBarcodeReadListener(BarcodeReadListener listener) {
		synchronized (AidcManager.class) {
			_listeners.add(listener);
		}
	}

	public void close() {
		synchronized (AidcManager.class) {
			_listeners.clear();
			AidcManager.sOpenReaders.remove(this);
		}
	}

	void deliver(BarcodeReadEvent event) {
		List<BarcodeReadListener> listeners;
		synchronized (AidcManager.class) {
			if (!_scannerEnabled) {
				return;
			}
			listeners = new ArrayList<>(_listeners);
		}
		for (BarcodeReadListener listener : listeners) {
			listener.barcodeRead(event);
		}
	}
}
