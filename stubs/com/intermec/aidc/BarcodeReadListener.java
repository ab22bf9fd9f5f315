// Stand-in for the Intermec AIDC SDK's com.intermec.aidc.BarcodeReadListener.
package com.intermec.aidc;

public interface BarcodeReadListener {
	void barcodeRead(BarcodeReadEvent event);
}
