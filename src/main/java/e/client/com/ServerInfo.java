/*
 * Builds the server's description from its handshake XML. Both constructors reach Init with a
 * whole Document. Init reads the first reconnectionId and version elements found anywhere in the
 * document and, when present, a supportedFeatures element.
 */
package e.client.com;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ServerInfo
{
	public ServerInfo(ByteArrayInputStream input) throws SAXException, IOException, ParserConfigurationException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(input);
		Init(doc);
		// The byte stream is closed only after a successful parse. If parsing fails, the exception
		// propagates before this line.
		input.close();
	}
	
	public ServerInfo(Element anElement)
	{
		// Working on the owner document means the tag searches in Init cover the whole document,
		// not only this element's subtree.
		Init(anElement.getOwnerDocument());
	}
	
	private void Init(Document d)
	{
		// Both reconnectionId and version must be present, because item(0) yields null when a tag
		// is absent.
		ReconnectionId = d.getElementsByTagName("reconnectionId").item(0).getTextContent();
		Version = new VersionInfo(d.getElementsByTagName("version").item(0).getTextContent());
		// When supportedFeatures is missing, the no-argument constructor leaves every flag false.
		if (d.getElementsByTagName("supportedFeatures") != null && d.getElementsByTagName("supportedFeatures").item(0) != null)
			SupportedFeatures = new SupportedFeatures(d.getElementsByTagName("supportedFeatures").item(0));
		else
			SupportedFeatures = new SupportedFeatures();
	}

	public VersionInfo Version;
	public String ReconnectionId;
	
	public boolean IsResourceServerEnabled;
	public SupportedFeatures SupportedFeatures;
	
	@Override
	public String toString()
	{
		return "Server version: " + Version + ", reconnectionID: " + ReconnectionId + 
				", isResourceServerEnabled: " + IsResourceServerEnabled;
	}
}
