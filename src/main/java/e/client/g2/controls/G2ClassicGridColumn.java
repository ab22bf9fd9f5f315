/*
 * Holds one grid column's settings, either with only a caption or read from a "col" XML node. Type
 * System.Double builds a decimal formatter from the helper's separators and the "dec" count, while
 * System.Drawing.Image marks the column as an image.
 */
package e.client.g2.controls;

import e.client.common.IControlHelper;
import e.client.components.helpers.DecimalFormatHelper;
import e.client.xml.DomHelper;

import org.w3c.dom.Node;

public class G2ClassicGridColumn {
	public String Name;
	public String Type;
	public boolean IsCheckbox;
	public boolean IsIcon;
	public boolean IsImage;
	public int Decimals;
	private DecimalFormatHelper _decimalFormatHelper;
	public String Caption;
	public int Width;
	public String Filter;
	public int Height;
	public boolean IsFiller;
	public boolean IsEditable;

	public G2ClassicGridColumn(String caption) {
		Caption = caption;
	}
	public G2ClassicGridColumn(Node n, IControlHelper helper) {
		Name = DomHelper.getStringAttribute(n, "n", "");
		IsEditable = DomHelper.getBoolAttribute(n, "editable", false);
		Type = DomHelper.getStringAttribute(n, "type", "");
		// A missing "dec", "width" or "height" becomes -1.
		Decimals = DomHelper.getIntAttribute(n, "dec", -1);
		Width = DomHelper.getIntAttribute(n, "width", -1);
		Height = DomHelper.getIntAttribute(n, "height", -1);
		Filter = DomHelper.getStringAttribute(n, "filter", "");
		// The caption is the node's whole text content.
		Caption = n.getTextContent();
		if (Type.equals("System.Double")) {
			_decimalFormatHelper = new DecimalFormatHelper(helper.getDecimalSeparator(), helper.getGroupSeparator(), Decimals);
		} else if (Type.equals("System.Drawing.Image")) {
			IsImage = true;
		}
	}
	
	public DecimalFormatHelper getDecimalFormatHelper() {
		return _decimalFormatHelper;
	}

}
