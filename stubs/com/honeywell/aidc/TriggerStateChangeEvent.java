// Stand-in for the Honeywell AIDC SDK's com.honeywell.aidc.TriggerStateChangeEvent. The stand-in
// device does not report trigger state changes.
package com.honeywell.aidc;

public class TriggerStateChangeEvent {
}
