/*
 * Callback for beginReadD. It receives either the parsed document or the exception, and the other
 * argument is null.
 */
package e.client.com;

import org.w3c.dom.Document;

public interface ReadDListener {
	
	public void onReadD(Document doc, Exception ex);
}
