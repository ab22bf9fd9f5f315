/*
 * SAX error that ServerStream raises when the parser hits the end of input before a document is
 * complete.
 */
package e.client.com;

import org.xml.sax.SAXException;

public class ConnectionClosedByServerException extends SAXException{
	public ConnectionClosedByServerException(String message) {
		super(message);
	}
}
