// Stand-in for the Honeywell AIDC SDK's com.honeywell.aidc.BarcodeReader: one scanner of the
// stand-in device (see AidcManager). Once claimed it reports scans to its barcode listeners,
// unless its trigger control mode is "disable". Trigger state changes are not modelled.
package com.honeywell.aidc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarcodeReader {

	public interface BarcodeListener {
		void onBarcodeEvent(BarcodeReadEvent event);

		void onFailureEvent(BarcodeFailureEvent event);
	}

	public interface TriggerListener {
		void onTriggerEvent(TriggerStateChangeEvent event);
	}

	private final String _name;
	private final Map<String, Object> _properties = new HashMap<>();
	private final List<BarcodeListener> _barcodeListeners = new ArrayList<>();
	private boolean _claimed;

	BarcodeReader(String name) {
		_name = name;
	}

	public List<String> getProfileNames() {
		synchronized (AidcManager.class) {
			return new ArrayList<>(AidcManager.sProfileNames);
		}
	}

	public boolean loadProfile(String name) {
		synchronized (AidcManager.class) {
			return AidcManager.sProfileNames.contains(name);
		}
	}

	public void setProperty(String name, String value) {
		synchronized (AidcManager.class) {
			_properties.put(name, value);
		}
	}

	public void setProperty(String name, boolean value) {
		synchronized (AidcManager.class) {
			_properties.put(name, value);
		}
	}

	/**
	 * Takes the scanner for this reader. It is unavailable once disconnected or closed.
	 */
	public void claim() throws ScannerUnavailableException {
		synchronized (AidcManager.class) {
			if (!AidcManager.sScannerNames.contains(_name) || !AidcManager.sOpenReaders.contains(this)) {
				throw new ScannerUnavailableException("Scanner " + _name + " is unavailable");
			}
			_claimed = true;
		}
	}

	public void addBarcodeListener(BarcodeListener listener) {
		synchronized (AidcManager.class) {
			_barcodeListeners.add(listener);
		}
	}

	public void addTriggerListener(TriggerListener listener) {
	}

	public void close() {
		synchronized (AidcManager.class) {
			_claimed = false;
			_barcodeListeners.clear();
			AidcManager.sOpenReaders.remove(this);
		}
	}

	void deliver(BarcodeReadEvent event) {
		List<BarcodeListener> listeners;
		synchronized (AidcManager.class) {
			if (!_claimed || "disable".equals(_properties.get("TRIG_CONTROL_MODE"))) {
				return;
			}
			listeners = new ArrayList<>(_barcodeListeners);
		}
		for (BarcodeListener listener : listeners) {
			listener.onBarcodeEvent(event);
		}
	}
}
