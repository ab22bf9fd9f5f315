// Stand-in for the Intermec AIDC SDK's com.intermec.aidc.BarcodeReadEvent: one scan of the
// stand-in device (see AidcManager.scan).
package com.intermec.aidc;

public class BarcodeReadEvent {
	private final String _barcodeData;
	private final String _aim;

	BarcodeReadEvent(String barcodeData, String aim) {
		_barcodeData = barcodeData;
		_aim = aim;
	}

	public String getBarcodeData() {
		return _barcodeData;
	}

	public String getAim() {
		return _aim;
	}
}
