/*
 * Collects one form submission, an event plus per-control property values, and serializes it in
 * toString as an XML post body. State maps each control name to a map of property names and
 * values. Both levels are TreeMaps, so controls and properties are written in sorted name order.
 */
package e.client.screen;

import java.util.TreeMap;

import org.apache.commons.text.StringEscapeUtils;
import org.w3c.dom.Node;

public class FormPost
{
	public String Id;
	public String Source;
	public String Type;
	public String Data;
	public TreeMap<String, TreeMap<String, String>> State;
	public Node Owner;
	
	public FormPost(Node screen)
	{
		Owner = screen;
		State = new TreeMap<String, TreeMap<String, String>>();
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><post id=\"");
		sb.append(Id);
		sb.append("\"><event source=\"");
		sb.append(Source);
		sb.append("\" type=\"");
		sb.append(Type);
		sb.append("\" text=\"");
		// Only the event text and the property values are XML-escaped; Id, Source, Type and the
		// control and property names are written exactly as given.
		sb.append(StringEscapeUtils.escapeXml11(Data));
		sb.append("\" /><states>");
		
		for (String controlName : State.keySet())
		{
			TreeMap<String, String> controlState = State.get(controlName);
			
			sb.append("<control id=\"");
			sb.append(controlName);
			sb.append("\">");
			
			for (String propertyName : controlState.keySet())
			{
				sb.append("<property id=\"");
				sb.append(propertyName);
				sb.append("\">");
				sb.append(StringEscapeUtils.escapeXml11(controlState.get(propertyName)));
				sb.append("</property>");
			}
			
			sb.append("</control>");
		}
		
		sb.append("</states></post>");
		
		return sb.toString();
	}
}
