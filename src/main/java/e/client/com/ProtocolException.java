/*
 * Checked error raised when a received document's root element has an unexpected name.
 */
package e.client.com;

public class ProtocolException extends Exception {

	public ProtocolException(String anErrMessage) {
		super(anErrMessage);
	}	
}
