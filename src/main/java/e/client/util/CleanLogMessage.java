/*
 * Masks the text inside an updatetoken element of an XML log message so that only its last four
 * characters remain. Other messages are returned unchanged, and if processing throws, a
 * description of the error is returned instead.
 */
package e.client.util;

import e.client.xml.DomHelper;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class CleanLogMessage {

	public static String CleanUpdateTokenEventFromTokenInformation(
			String message) {
		String messageIdentifier = "";
		try {
			messageIdentifier = String.format("<%s>",
					"updatetoken");
			// A message without the plain opening tag is returned untouched and is never parsed.
			if (message.contains(messageIdentifier)) {

				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				// never resolve external entities of the message
				builder.setEntityResolver((publicId, systemId) -> new InputSource(
						new StringReader("")));
				Document document = builder.parse(new InputSource(
						new StringReader(message)));
				Element el = DomHelper.getChildElementByName(document,
						"updatetoken");
				if (el != null) {
					// Example: the token text "abcdef123456" becomes "xxxxxxxxxx3456". Text
					// shorter than four characters makes substring throw, so the catch returns the
					// error text.
					final String xml_start = "xxxxxxxxxx";
					String remainder = el.getFirstChild().getNodeValue()
							.substring(
									el.getFirstChild().getNodeValue().length() - 4);
					String newValue = xml_start + remainder;
					el.getFirstChild().setNodeValue(newValue);
					// If serializing fails, getStringFromDoc returns an empty string, and that
					// replaces the whole message.
					message = getStringFromDoc(document);
				}
			}
			return message;
		} catch (Exception e) {
			return String
					.format("Failed to clean message from token Id with message identifier [%s]. Exception message: %s",
							messageIdentifier, e.getMessage());
		}
	}

	private static String getStringFromDoc(Document doc) {
		String result = "";
		try {
			result = DomHelper.getStringFromDoc(doc);
		} catch (TransformerException e) {
			Log.w("CleanLogMessage", e);
		}
		return result;
	}

}
