// Stand-in for the Honeywell AIDC SDK's com.honeywell.aidc.BarcodeReadEvent: one scan of the
// stand-in device (see AidcManager.scan).
package com.honeywell.aidc;

public class BarcodeReadEvent {
	private final String _barcodeData;
	private final String _aimId;

	BarcodeReadEvent(String barcodeData, String aimId) {
		_barcodeData = barcodeData;
		_aimId = aimId;
	}

	public String getBarcodeData() {
		return _barcodeData;
	}

	public String getAimId() {
		return _aimId;
	}
}
