// Stand-in for the Intermec AIDC SDK's com.intermec.aidc.BarcodeReaderException.
package com.intermec.aidc;

public class BarcodeReaderException extends Exception {
	public BarcodeReaderException(String message) {
		super(message);
	}
}
