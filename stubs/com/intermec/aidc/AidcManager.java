// Stand-in for the Intermec AIDC SDK's com.intermec.aidc.AidcManager (the vendor library is not
// available here). It models the device's data-collection service. A run makes the service
// present with setServiceAvailable and scans with scan.
package com.intermec.aidc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class AidcManager {

	public interface IServiceListener {
		void onConnect();

		void onDisconnect();
	}

	private static boolean sServiceAvailable;
	private static boolean sConnected;
	static final List<BarcodeReader> sOpenReaders = new ArrayList<>();

	private AidcManager() {
	}

	/**
	 * Whether the device has the Intermec data-collection service. By default it has none, and
	 * connectService never calls back, as on other devices.
	 */
	public static synchronized void setServiceAvailable(boolean available) {
		sServiceAvailable = available;
	}

	/**
	 * A scan on the device: every open reader whose scanner is enabled reports the data to its
	 * listeners.
	 */
	public static void scan(String barcodeData, String aim) {
		List<BarcodeReader> readers;
		synchronized (AidcManager.class) {
			readers = new ArrayList<>(sOpenReaders);
		}
		for (BarcodeReader reader : readers) {
			reader.deliver(new BarcodeReadEvent(barcodeData, aim));
		}
	}

	/**
	 * Binds the service and calls onConnect on the main thread once it is bound.
	 */
	public static synchronized void connectService(Context context, final IServiceListener listener) {
		if (!sServiceAvailable) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				synchronized (AidcManager.class) {
					sConnected = true;
				}
				listener.onConnect();
			}
		});
	}

	public static synchronized void disconnectService() {
		sConnected = false;
	}

	static synchronized boolean isConnected() {
		return sConnected;
	}
}
