// Stand-in for the Intermec AIDC SDK's com.intermec.aidc.VirtualWedgeException.
package com.intermec.aidc;

public class VirtualWedgeException extends Exception {
	public VirtualWedgeException(String message) {
		super(message);
	}
}
