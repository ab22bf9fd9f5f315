/*
 * Reads one grid row from an "r" node: id, style name, initial selection and level from its
 * attributes, then its "c" children as cell text. Cells are matched to columns by position, so the
 * n-th "c" uses the n-th column, and cells of "System.Double" columns are parsed and reformatted
 * with that column's format. The columns list is kept as a shared reference, not a copy.
 */
package e.client.g2.controls;

import e.client.components.helpers.DecimalFormatHelper;
import e.client.components.helpers.DecimalParseHelper;
import e.client.xml.DomHelper;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class G2GridRow {
	public ArrayList<String> Cells = new ArrayList<String>();
	public boolean IsSelected = false;
	public ArrayList<G2GridColumn> Columns;
	public int Id;
	public String StyleName;
	public G2GridRowStyle Style;
	public int Level;

	public G2GridRow(ArrayList<G2GridColumn> columns, Node node, DecimalParseHelper decimalParseHelper) {
		Columns = columns;
		Id = DomHelper.getIntAttribute(node, "ind", -1);
		StyleName = DomHelper.getStringAttribute(node, "st", "");
		IsSelected = DomHelper.getBoolAttribute(node, "selr", false);
		Level = DomHelper.getIntAttribute(node, "lvl", 0);

		NodeList nodeList = node.getChildNodes();
		int colCounter = 0;
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node nd = nodeList.item(i);
			if (nd.getNodeName().equals("c")) { //$NON-NLS-1$
				String value = nd.getTextContent().trim();

				// Throws IndexOutOfBoundsException when the row has more cells than columns.
				DecimalFormatHelper formatHelper = columns.get(colCounter).getDecimalFormatHelper();
				if (formatHelper != null)
					value = formatHelper.format(decimalParseHelper.parse(value));
				
				Cells.add(value);
				colCounter++;
			}
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (String cell : Cells) {
			sb.append(cell);
			sb.append(" "); //$NON-NLS-1$
		}

		return sb.toString();
	}
}
