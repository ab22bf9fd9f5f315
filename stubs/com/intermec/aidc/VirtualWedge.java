// Stand-in for the Intermec AIDC SDK's com.intermec.aidc.VirtualWedge: the switch for the device's
// keyboard output of scans. The stand-in device sends scans only to BarcodeReader listeners, so
// the switch has no effect beyond needing the connected service.
package com.intermec.aidc;

public class VirtualWedge {

	public void setEnable(boolean enable) throws VirtualWedgeException {
		if (!AidcManager.isConnected()) {
			throw new VirtualWedgeException("The data collection service is not connected");
		}
	}
}
