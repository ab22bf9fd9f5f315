// Stand-in for the Honeywell AIDC SDK's com.honeywell.aidc.AidcManager (the vendor library is not
// available here). It models one device: its connected scanners and scanner profiles. A run sets
// the device up with setDevice and presses the trigger with scan.
package com.honeywell.aidc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class AidcManager {

	public interface CreatedCallback {
		void onCreated(AidcManager aidcManager);
	}

	static final List<String> sScannerNames = new ArrayList<>();
	static final List<String> sProfileNames = new ArrayList<>();
	static final List<BarcodeReader> sOpenReaders = new ArrayList<>();

	private AidcManager() {
	}

	/**
	 * Sets up the stand-in device. Without scanner names the device has no Honeywell scanner
	 * service, which is the default: create then never calls back, as on other devices.
	 */
	public static synchronized void setDevice(List<String> scannerNames, List<String> profileNames) {
		sScannerNames.clear();
		sScannerNames.addAll(scannerNames);
		sProfileNames.clear();
		sProfileNames.addAll(profileNames);
	}

	/**
	 * A scan on the device: every claimed reader whose trigger is not disabled reports the data to
	 * its barcode listeners.
	 */
	public static void scan(String barcodeData, String aimId) {
		List<BarcodeReader> readers;
		synchronized (AidcManager.class) {
			readers = new ArrayList<>(sOpenReaders);
		}
		for (BarcodeReader reader : readers) {
			reader.deliver(new BarcodeReadEvent(barcodeData, aimId));
		}
	}

	/**
	 * Connects to the scanner service and calls back on the main thread once it is bound. Without
	 * a Honeywell scanner there is no service, and no call back.
	 */
	public static synchronized void create(Context context, final CreatedCallback callback) {
		if (sScannerNames.isEmpty()) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCreated(new AidcManager());
			}
		});
	}

	public List<BarcodeReaderInfo> listConnectedBarcodeDevices() {
		List<BarcodeReaderInfo> devices = new ArrayList<>();
		synchronized (AidcManager.class) {
			for (String name : sScannerNames) {
				devices.add(new BarcodeReaderInfo(name));
			}
		}
		return devices;
	}

	/**
	 * A reader for the device's first scanner.
	 */
	public BarcodeReader createBarcodeReader() throws InvalidScannerNameException {
		synchronized (AidcManager.class) {
			return createBarcodeReader(sScannerNames.isEmpty() ? null : sScannerNames.get(0));
		}
	}

	public BarcodeReader createBarcodeReader(String name) throws InvalidScannerNameException {
		synchronized (AidcManager.class) {
			if (!sScannerNames.contains(name)) {
				throw new InvalidScannerNameException("No connected scanner named " + name);
			}
			BarcodeReader reader = new BarcodeReader(name);
			sOpenReaders.add(reader);
			return reader;
		}
	}

	/**
	 * Releases the service connection, which the stand-in does not hold.
	 */
	public void close() {
	}
}
