// Stand-in for the Honeywell AIDC SDK's com.honeywell.aidc.InvalidScannerNameException: no
// connected scanner has the requested name.
package com.honeywell.aidc;

public class InvalidScannerNameException extends Exception {
	public InvalidScannerNameException(String message) {
		super(message);
	}
}
