/*
 * Turns DOM documents into XML bytes and back. writeDoc writes the XML declaration and then walks
 * the tree recursively, emitting only elements, text and CDATA. readDoc parses a stream with the
 * default JAXP builder. Its second overload also checks the root element's name.
 */
package e.client.com;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CDATASection;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DocumentStream 
{
	
	
	/**
	 * The ampersand is replaced first so the entities added afterwards are not escaped again.
	 * Apostrophes are left alone because attribute values are always written inside double quotes.
	 */
	private static String escapeXml(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Writes one element and its subtree depth-first. Each element's closing tag or self-closing
	 * end is followed by a newline.
	 */
	private static void writeNode(Node n, OutputStreamWriter output_stream) throws IOException 
	{
		output_stream.write("<" + n.getNodeName());
		NamedNodeMap attributes = n.getAttributes();
		if(attributes.getLength() > 0) 
		{
			for(int i=0;i < attributes.getLength();i++) 
			{
				try 
				{
					output_stream.write(" " + attributes.item(i).getNodeName() + "=\"" + escapeXml(attributes.item(i).getNodeValue()) + "\"");
				}
				catch(DOMException ignored) 
				{ }
			}
		}
		// An element with no children is written as a self-closing tag, for example <a x="1"/>.
		if(n.hasChildNodes()) 
		{
			output_stream.write(">");
			Node cn = n.getFirstChild();
			while(cn != null) 
			{
				// Child node types other than the three handled here, such as comments or
				// processing instructions, are dropped.
				switch (cn.getNodeType()) 
				{
					case Node.ELEMENT_NODE:
					    writeNode(cn, output_stream);
					    break;
					case Node.TEXT_NODE:
						if(cn.getNodeValue() != null) 
						{
							output_stream.write(escapeXml(cn.getNodeValue()));
						}
						break;
					case Node.CDATA_SECTION_NODE:
						// CDATA content is written as is, without escaping.
						output_stream.write("<![CDATA[" + ((CDATASection)cn).getData() + "]]>");
						break;
				}
				cn = cn.getNextSibling();
			}
			output_stream.write("</" + n.getNodeName() + ">\n");
		}
		else 
		{
			output_stream.write("/>\n");
		}
	}

	public static void writeDoc(Document doc, String version, String encoding, OutputStream output_stream) throws IOException 
	{
		// The same encoding name drives both the byte conversion and the declaration, so the two
		// cannot disagree.
		OutputStreamWriter writer = new OutputStreamWriter(output_stream, encoding);
		writer.write("<?xml version=\"" + version + "\" encoding=\"" + encoding + "\"?>\n");
		writeNode(doc.getDocumentElement(), writer);
		// The writer is flushed but not closed, so the caller's stream stays open for more output,
		// such as a terminator byte.
		writer.flush();
	}	
	
	public static void writeDoc(Document d, OutputStream output_stream) throws IOException 
	{
		writeDoc(d, "1.0", "utf-8", output_stream);
	}
	
	public static Document readDoc(InputStream input) throws IOException, SAXException, ParserConfigurationException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(input);

	}
	/**
	 * The root name is compared ignoring case. The root element is returned instead of the
	 * document.
	 */
	public static Element readDoc(InputStream input, String expectedDocumentName) throws IOException, SAXException, ParserConfigurationException, ProtocolException
	{
		Document doc = readDoc(input);
		if (!doc.getDocumentElement().getNodeName().equalsIgnoreCase(expectedDocumentName))
			throw new ProtocolException("Invalid document name expected " + expectedDocumentName + " got " + doc.getDocumentElement().getNodeName());
		return doc.getDocumentElement();
	}
	
}
