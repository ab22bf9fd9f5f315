// Stand-in for the Honeywell AIDC SDK's com.honeywell.aidc.BarcodeReaderInfo: a connected scanner
// of the stand-in device (see AidcManager).
package com.honeywell.aidc;

public class BarcodeReaderInfo {
	private final String _name;

	BarcodeReaderInfo(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}
}
