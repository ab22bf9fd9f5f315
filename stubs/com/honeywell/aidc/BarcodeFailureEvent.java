// Stand-in for the Honeywell AIDC SDK's com.honeywell.aidc.BarcodeFailureEvent (a failed decode).
// The stand-in device never fails a scan.
package com.honeywell.aidc;

public class BarcodeFailureEvent {
}
