package e.client.scanning;

/**
 * Interface to be implemented by IScannerAdapter consumers (Scanner watchers)
 */
public interface IScannable {
	void fireScannerEvent(String buffer);
	void fireScannerEvent(String buffer, boolean refocusAfterIn);
}
