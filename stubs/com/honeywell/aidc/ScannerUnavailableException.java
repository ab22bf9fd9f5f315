// Stand-in for the Honeywell AIDC SDK's com.honeywell.aidc.ScannerUnavailableException: the
// scanner cannot be claimed.
package com.honeywell.aidc;

public class ScannerUnavailableException extends Exception {
	public ScannerUnavailableException(String message) {
		super(message);
	}
}
