/*
 * Maps one DOM node to a client control by its element name, compared without regard to case, and
 * builds that control from the helper, context and node. Callers walk a screen document and call
 * Create once per node. Any exception thrown while building comes back as a ScreenFactoryException
 * that names the element, so one bad element fails the call instead of yielding null. Every branch
 * assigns a control, so the method either returns a control or throws.
 */
package e.client.screen;

import android.content.Context;

import e.client.com.ServerInfo;
import e.client.common.IControl;
import e.client.g2.controls.G2Button;
import e.client.g2.controls.G2CheckBox;
import e.client.g2.controls.G2ClassicGrid;
import e.client.g2.controls.G2Commandbar;
import e.client.g2.controls.G2DatePicker;
import e.client.g2.controls.G2DropDown;
import e.client.g2.controls.G2FlowContainer;
import e.client.g2.controls.G2Form;
import e.client.g2.controls.G2Grid;
import e.client.g2.controls.G2Image;
import e.client.g2.controls.G2Label;
import e.client.g2.controls.G2MenuCtrl;
import e.client.g2.controls.G2MenuForm;
import e.client.g2.controls.G2RemoteImage;
import e.client.g2.controls.G2Session;
import e.client.g2.controls.G2SessionForm;
import e.client.g2.controls.G2Sessions;
import e.client.g2.controls.G2StateCmd;
import e.client.g2.controls.G2TextBox;
import e.client.g2.controls.MenuItem;
import e.client.xml.DomHelper;

import org.w3c.dom.Node;

public class ControlFactory
{	
	
	public static IControl Create(ServerInfo serverInfo, ControlHelper helper, Context context, Node node) throws ScreenFactoryException
	{
		IControl control;
		String nodeName = node.getNodeName();
		
		try
		{
			if (nodeName.equalsIgnoreCase("G2FORM"))
			{
				// A form named StateMainMenu becomes a menu form only while the server's internal
				// logic number is below 2; from 2 on it is built as an ordinary form. A node
				// without an n attribute reads as empty and never matches.
				if (serverInfo.Version.InternalLogicNumber < 2 && DomHelper.getStringAttribute(node, "n", "").equals("StateMainMenu"))
					control = new G2MenuForm(helper, context, node);
				else
					control = new G2Form(helper, context, node);
			}			
			else if (nodeName.equalsIgnoreCase("G2MenuItem")
					|| nodeName.equalsIgnoreCase("G2FUNCBTN"))	
				control = new MenuItem(helper, context, node);
			else if (nodeName.equalsIgnoreCase("G2MENUCTRL"))
				control = new G2MenuCtrl(helper, context, node);	
			else if (nodeName.equalsIgnoreCase("G2SESSIONFORM"))
				control = new G2SessionForm(helper, node);				
			else if (nodeName.equalsIgnoreCase("sessions"))
				control = new G2Sessions(context, node);								
			else if (nodeName.equalsIgnoreCase("session"))
				control = new G2Session(helper, context, node);								
			else if (nodeName.equalsIgnoreCase("G2DROPDOWN"))
				control = new G2DropDown(helper, context, node);
			else if (nodeName.equalsIgnoreCase("G2GRID")){
				// The grid style comes from the optional displayMode attribute; a node without
				// attributes or without that one leaves it empty.
				String displayMode = "";
				if(node.getAttributes() != null && node.getAttributes().getNamedItem("displayMode") != null) {
					displayMode = node.getAttributes().getNamedItem("displayMode").getNodeValue();
				}
				// Only the value GRID, in any letter case, selects the classic grid; an empty or
				// any other value falls back to G2Grid.
				if(!displayMode.isEmpty() && displayMode.equalsIgnoreCase("GRID")) {
					control = new G2ClassicGrid(helper, context, node);
				}
				else {
					control = new G2Grid(helper, context, node);                      
				} 
			}
			else if (nodeName.equalsIgnoreCase("G2CONTAINER"))
				control = new G2FlowContainer(helper, context, node);
			else if (nodeName.equalsIgnoreCase("G2LABEL"))
				control = new G2Label(helper, context, node);
			else if (nodeName.equalsIgnoreCase("cmds"))
				control = new G2Commandbar(helper, context, node);
			else if (nodeName.equalsIgnoreCase("G2STATECMD"))
				control = new G2StateCmd(helper, context, node);
			else if (nodeName.equalsIgnoreCase("G2BUTTON"))
				control = new G2Button(helper, context, node);
			else if (nodeName.equalsIgnoreCase("G2CHECKBOX"))
				control = new G2CheckBox(helper, context, node);
			else if (nodeName.equalsIgnoreCase("G2TEXTBOX"))
				control = new G2TextBox(helper, context, node);
			else if (nodeName.equalsIgnoreCase("G2DATEPICKER"))
				control = new G2DatePicker(helper, context, node);
			else if (nodeName.equalsIgnoreCase("G2IMG"))
				control = new G2Image(helper, context, node);
			else if(nodeName.equalsIgnoreCase("G2REMOTEIMAGE"))
				control = new G2RemoteImage(helper, context, node, true);
			else
				// Unknown control: shown as a label with its node name.
				control = new G2Label(helper, context, node, "[" + nodeName + "]");
		}
		catch (Exception e)
		{
			// The caught exception is kept as the cause, and the message carries the element, e.g.
			// Failed to create the control [G2TEXTBOX].
			throw new ScreenFactoryException("Failed to create the control [" + nodeName + "]", e);
		}
		
		return control;
	}
}
