/*
 * Reads one grid column definition from a "col" node: name, editability, type, decimal places,
 * size and initial filter, with -1 when a number is absent and the whole text content as caption.
 * A "System.Double" column gets a DecimalFormatHelper built from the helper's separators; a
 * "System.Drawing.Image" column is flagged as an image.
 */
package e.client.g2.controls;

import e.client.common.IControlHelper;
import e.client.components.helpers.DecimalFormatHelper;
import e.client.xml.DomHelper;

import org.w3c.dom.Node;

public class G2GridColumn {
	public boolean IsEditable, IsImage;
	public String Caption, Name, Type, Filter;
	public int Decimals, Width, Height;
	
	private DecimalFormatHelper _decimalFormatHelper;

	public G2GridColumn(Node node, IControlHelper helper) {
		Name = DomHelper.getStringAttribute(node, "n", "");
		IsEditable = DomHelper.getBoolAttribute(node, "editable", false);
		Type = DomHelper.getStringAttribute(node, "type", "");
		Decimals = DomHelper.getIntAttribute(node, "dec", -1); 
		Width = DomHelper.getIntAttribute(node, "width", -1);
		Height = DomHelper.getIntAttribute(node, "height", -1);
		Filter = DomHelper.getStringAttribute(node, "filter", "");
		
		Caption = node.getTextContent();

		if (Type.equals("System.Double"))
			_decimalFormatHelper = new DecimalFormatHelper(helper.getDecimalSeparator(), helper.getGroupSeparator(), Decimals);
		else if (Type.equals("System.Drawing.Image"))
			IsImage = true;
	}

	/**
	 * Returns null for every type except "System.Double", which G2GridRow uses to leave cell text
	 * unformatted.
	 */
	public DecimalFormatHelper getDecimalFormatHelper() {
		return _decimalFormatHelper;
	}
}
