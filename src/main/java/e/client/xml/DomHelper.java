package e.client.xml;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomHelper {
	
	/**
	 * compares two string objects, which may be null.
	 * 
	 * @param sval1 - string 1
	 * @param sval2 - string 2
	 * @return true if both strings contain identical values or are both null<br>
	 * 			else false.
	 */
	static boolean compareStrings(String sval1, String sval2)
	{
		// Two nulls count as equal; a single null never equals a non-null string.
		if(sval1 == null && sval2 != null) return false;
		if(sval1 != null && sval2 == null) return false;
		if(sval1 == null && sval2 == null) return true;
	
		if(sval1.equals(sval2)) return true;
		else return false;
	}
	
	/**
	 * compares two DOM nodes recursively.
	 * @param DomNode1 
	 * @param DomNode2
	 * @return true if both nodes have identical values including children.<br>
	 * else false.
	 */
	public static boolean CompareNodes(Node DomNode1, Node DomNode2)
	{
		NamedNodeMap attribs1, attribs2;
		NodeList children1, children2;
		
		// Both nodes must be non-null. Name and value are compared first, then attributes and
		// children pairwise by index, so whitespace text nodes count as children.
		if(compareStrings(DomNode1.getNodeName(), DomNode2.getNodeName()) == false) return false;
		else if(compareStrings(DomNode1.getNodeValue(), DomNode2.getNodeValue()) == false) return false;
		else if(DomNode1.hasAttributes() != DomNode2.hasAttributes()) return false;
		else if(DomNode1.hasChildNodes() != DomNode2.hasChildNodes()) return false;
		else {
			//Compare attributes
			if(DomNode1.hasAttributes()) {
				attribs1 = DomNode1.getAttributes();
				attribs2 = DomNode2.getAttributes();
				// Checking lengths first keeps item(i) within range on the second map. Attributes
				// are matched by position, so the result depends on the order each map returns.
				if(attribs1.getLength() != attribs2.getLength()) return false;
				else
					for(int i = 0; i < attribs1.getLength(); i++)
						if(CompareNodes(attribs1.item(i), attribs2.item(i)) == false) return false;
			}
			
			if(DomNode1.hasChildNodes()) {
				children1 = DomNode1.getChildNodes();
				children2 = DomNode2.getChildNodes();
				if(children1.getLength() != children2.getLength()) return false;
				else
					for(int i = 0; i < children1.getLength(); i++)
						if(CompareNodes(children1.item(i), children2.item(i)) == false) return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Find child node of a provided node,
	 * matching a specified type of node.
	 * @param node Parent node.
	 * @param childType Type (element node or text node etc.)
	 * @return A child node of specified type or null, if none was found.
	 */
	public static Node getFirstTypedChild(Node node, short childType) {
		// Looks only at direct children and returns null if no child has the requested type.
		Node child = node.getFirstChild();
		while(child != null)
			if(child.getNodeType() == childType) break;
			else child = child.getNextSibling();
		return child;
	}
	
	/**
	 * Find the previous sibling of a specified type
	 * @param node
	 * @param siblingType
	 * @return
	 */
	public static Node getPrevTypedSibling(Node node, short siblingType) {
		// The starting node itself is never tested. Returns null when no earlier sibling matches.
		do {
			node = node.getPreviousSibling();
			if(node == null) break;
		}
		while(node.getNodeType() != siblingType);
		
		return node;
	}

	/**
	 * Find the next sibling of a specified type.
	 * @param node
	 * @param siblingType
	 * @return
	 */
	public static Node getNextTypedSibling(Node node, short siblingType) {
		do {
			node = node.getNextSibling();
			if(node == null) break;
		}
		while(node.getNodeType() != siblingType);
		
		return node;
	}
	
	
	/**
	 * Find a child element at a specific index and by its name.
	 * @param element Parent element.
	 * @param name Name of child element.
	 * @return The child element at the specified index, or null if not found.
	 */
	public static Element getChildElementByNameAndIndex(Element element, String name, int index) {
		// getElementsByTagName searches all descendants in document order, so index counts matches
		// at any depth, not just direct children.
		NodeList list = element.getElementsByTagName(name);
		if(list != null) {
			if(list.getLength() > 0) {
				if(index<list.getLength())
					return (Element)list.item(index);
			}
		}
		return null;
	}
	
	/**
	 * Find a child element by its name.
	 * @param element Parent element.
	 * @param name Name of child element.
	 * @return The child element of the specified name, or null if it wasn't found.
	 */
	public static Element getChildElementByName(Element element, String name) {
		// Returns the first matching descendant at any depth, not necessarily a direct child.
		NodeList list = element.getElementsByTagName(name);
		if(list != null) {
			if(list.getLength() > 0)
				return (Element)list.item(0);
		}
		return null;
	}
	
	/**
	 * Find a child element by its name.
	 * @param document the xml-document-node to get the subelement from
	 * @param name Name of child element.
	 * @return The child element of the specified name, or null if it wasn't found.
	 */
	public static Element getChildElementByName(Document document, String name) {
		NodeList list = document.getElementsByTagName(name);
		if(list != null) {
			if(list.getLength() > 0)
				return (Element)list.item(0);
		}
		return null;
	}
	
	/**
	 * Get the char data from the first text child node of
	 * a specified element.
	 * @param element Parent element of the desired text data.
	 * @return The text data from the child node.
	 */
	public static String getElementSubValue(Element element) {
		// Only the first child is examined. If it is an element or comment, null is returned even
		// when text follows it.
		Node childNode = element.getFirstChild();
		if(childNode != null) {
			if(childNode.getNodeType() == Node.TEXT_NODE || childNode.getNodeType() == Node.CDATA_SECTION_NODE) {
				String val = childNode.getNodeValue();
				if(val != null)
					return val;
			}
		}
		return null;
	}
	
	/**
	 * Alternatively get the node value of the first text child node
	 * of a specified element, and interpret it as an integer value.
	 * @param element Parent of the data element.
	 * @return The integer value of the requested child node.
	 */
	public static int getElementSubValueInteger(Element element) {
		String val = getElementSubValue(element);
		if(val != null) {
			try {
				// Text that is null or not a number yields 0, which cannot be told apart from a
				// real "0". Surrounding spaces also fail to parse.
				return Integer.parseInt(val);
			}
			catch(NumberFormatException e) {}
		}
		return 0;
	}
	
	/**
	 * Alternatively get the node value of the first text child node
	 * of a specified element, and interpret it as a float value.
	 * @param element Parent of the data element.
	 * @return The float value of the requested child node.
	 */
	public static float getElementSubValueFloat(Element element) {
		String val = getElementSubValue(element);
		if(val != null) {
			//switch decimal point, if neccessary:
			val = val.replace(',', '.');
			
			try {
				return Float.parseFloat(val);
			}
			catch(NumberFormatException e) {}
		}
		return 0.0f;
	}
	
	
	/**
	 * Find a child element by its name and return the char data 
	 * from the first text child node.
	 * @param element Parent element of the specified element.
	 * @param name Tag name of the element containing the desired data.
	 * @param defaultValue Value being returned, if the specified value could not be accessed.
	 * @return The text data from the specified child element's text child node.
	 */
	public static String getChildElementSubValue(Element element, String name, String defaultValue) {
		// defaultValue is returned when there is no match or when the match's first child is
		// neither text nor CDATA.
		String subValue = defaultValue;
		
		NodeList list = element.getElementsByTagName(name);
		if(list != null) {
			if(list.getLength() > 0) {
				Element sub = (Element)list.item(0);
				Node childNode = sub.getFirstChild();
				if(childNode != null) {
					if(childNode.getNodeType() == Node.TEXT_NODE || childNode.getNodeType() == Node.CDATA_SECTION_NODE) {
						String val = childNode.getNodeValue();
						if(val != null)
							subValue = val;
					}
				}
			}
		}
		
		return subValue;
	}
	
	/**
	 * Get a specified child element's value. The method
	 * returns null, if the value could not be accessed.
	 * @param element Parent of the element being accessed.
	 * @param name Tag name of the element being accessed.
	 * @return The child element's value.
	 */
	public static String getChildElementSubValue(Element element, String name) {
		return getChildElementSubValue(element, name, null);
	}
	
	/**
	 * Alternatively get the char data of an element's text child node
	 * and interpret it as an integer value.
	 * @param element Parent of the data element.
	 * @return The integer value of the requested child node.
	 */
	public static int getChildElementSubValueInteger(Element element, String name) {
		// Same parsing rules as getElementSubValueInteger, but for the first descendant with this
		// name.
		String val = getChildElementSubValue(element, name);
		if(val != null) {
			try {
				return Integer.parseInt(val);
			}
			catch(NumberFormatException e) {}
		}
		return 0;
	}
	
	/**
	 * Alternatively get the char data of an element's text child node
	 * and interpret it as a float value.
	 * @param element
	 * @param name
	 * @return the float value or 0.0f on failure.
	 */
	public static float getChildElementSubValueFloat(Element element, String name) {
		// Same comma handling and 0.0f fallback as getElementSubValueFloat.
		String val = getChildElementSubValue(element, name);
		if(val != null){
			//switch decimal point, if neccessary:
			val = val.replace(',', '.');
			
			try {
				return Float.parseFloat(val);
			}
			catch(NumberFormatException e) {}
		}
		
		return 0.0f;
	}
	
	/**
	 * Find a named attribute of a specified node. If
	 * not present, return the value of defaultValue.
	 * @param node Node to access.
	 * @param attributeName Name of the attribute to access.
	 * @param defaultValue Value being returned on failure.
	 * @return The String value of the specified attribute.
	 */
	public static String getStringAttribute(Node node, String attributeName, String defaultValue) {
		String val = defaultValue;
		
		//read the attribute
		NamedNodeMap attribs = node.getAttributes();
		// Nodes other than elements have no attribute map, so they fall back to defaultValue.
		if(attribs != null) {
			Node tmp = attribs.getNamedItem(attributeName);
			if(tmp != null) val = tmp.getNodeValue();
		}
		
		return val;
	}
	
	/**
	 * Get the value of an attribute as a booleam value.
	 * @param node Node to access.
	 * @param attributeName Name of the attribute to access.
	 * @param defaultValue Value being returned on failure.
	 * @return The boolean value of the specified attribute.
	 */
	public static boolean getBoolAttribute(Node node, String attributeName, boolean defaultValue) {
		// The default is passed as text so that a missing attribute returns it. Any value other
		// than true, yes or 1 (ignoring case), such as "on", yields false.
		String val = DomHelper.getStringAttribute(node, attributeName, defaultValue?"true":"false");
		if(val.compareToIgnoreCase("true") == 0) return true;
		else if(val.compareToIgnoreCase("yes") == 0) return true;
		else if(val.compareToIgnoreCase("1") == 0) return true;
		else return false;
	}
	
	/**
	 * Get the value of an attribute as a single character.
	 * @param node Node to access.
	 * @param attributeName Name of the attribute to access.
	 * @param defaultValue Value being returned on failure.
	 * @return The char value of the specified attribute.
	 */
	public static char getCharAttribute(Node node, String attributeName, char defaultValue) {
		// Only the first character is kept, so "abc" gives 'a'. An empty attribute value throws
		// StringIndexOutOfBoundsException.
		return DomHelper.getStringAttribute(node, attributeName, Character.toString(defaultValue)).charAt(0);
	}
	
	/**
	 * Get the value of an attribute as an integer value.
	 * @param node Node to access.
	 * @param attributeName Name of the attribute to access.
	 * @param defaultValue Value being returned on failure.
	 * @return The integer value of the specified attribute.
	 */
	public static int getIntAttribute(Node node, String attributeName, int defaultValue) {
		// A present but non-numeric value throws NumberFormatException instead of returning
		// defaultValue.
		return Integer.parseInt(DomHelper.getStringAttribute(node, attributeName, Integer.toString(defaultValue)));
	}
	
	/**
	 * Get the value of an attribute as a float value.
	 * @param node Node to access.
	 * @param attributeName Name of the attribute to access.
	 * @param defaultValue Value being returned on failure.
	 * @return The float value of the specified attribute.
	 */
	public static float getFloatAttribute(Node node, String attributeName, float defaultValue) {
		// Unlike the element readers, a decimal comma is not converted here, so "3,5" throws.
		return Float.parseFloat(DomHelper.getStringAttribute(node, attributeName, Float.toString(defaultValue)));
	}
	
	public static <E extends Enum<E>> E getEnumAttribute(Node node, String attributeName, Class<E> enClass, E defaultValue) {
		//read the attribute
		NamedNodeMap attribs = node.getAttributes();
		if(attribs != null) {
			Node tmp = attribs.getNamedItem(attributeName);
			if(tmp != null) {
				
				try {
					// The name must match a constant exactly, including case. Any failure returns
					// defaultValue.
					return Enum.valueOf(enClass, tmp.getNodeValue());					
				} catch(Exception e){
					return defaultValue; // in WinForms would be TryParse-Method
				}
			}			
		}
		
		return defaultValue;
	}
	
	public static String convertXmlCharacters(String str){
		return DomHelper.convertXmlCharacters(str, false);
	}
	
	/**
	 * Escapes &, < and >; quotes pass through unchanged. Tab, LF and CR are kept. Other characters
	 * below 32 are dropped, or written as "{7}" for code 7 when analyze is true.
	 */
	public static String convertXmlCharacters(String str, boolean analyze){
		String converted = "";
		int len = str.length();
		
		for(int i=0; i<len; i++){
			switch(str.charAt(i)){
	            case '&':
	            	converted += "&amp;";
	            	break;
	            case '<':
	            	converted += "&lt;";
	            	break;      
	            case '>':
	            	converted += "&gt;";
	            	break;   
	            case  9:	// 9    = HT   tab
	            case 10:	// '\n' = LF
	            case 13:	// '\r' = Return
	            	converted += str.charAt(i);
	            	break;
	            default:
	            	char c = str.charAt(i);
	            	// other control characters are dropped, or shown as their code when analyzing
	            	if(c<32){
	            		if(analyze) converted += "{"+(int)c+"}";
	            	} else {
	            		converted += str.charAt(i);
	            	}
			}
		}
		
        return converted;
	}
	
	/* ***************************************************************************************
	 * XML to String
	 * ***************************************************************************************/
	
	public static String getStringFromDoc(Document doc) throws TransformerException    {
	    DOMSource domSource = new DOMSource(doc);
	    StringWriter writer = new StringWriter();
	    StreamResult result = new StreamResult(writer);
	    TransformerFactory tf = TransformerFactory.newInstance();
	    Transformer transformer = tf.newTransformer();
	    // The result is a Java String, so this setting only shows in the XML declaration.
	    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
	    // Indenting adds whitespace text nodes. A reparsed result therefore fails CompareNodes
	    // against the unindented document.
	    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	    transformer.transform(domSource, result);
	    writer.flush();
	    return writer.toString();
	}
}
