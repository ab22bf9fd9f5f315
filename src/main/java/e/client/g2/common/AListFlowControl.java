/*
 * List-style flow control. On InitDone it reads its rows from the XML and hands them to the
 * subclass through OnCreate. It also reports the selected row as part of its state.
 */
package e.client.g2.common;

import android.content.Context;
import android.view.View;

import e.client.common.IControlHelper;
import e.client.xml.DomHelper;

import java.util.ArrayList;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

abstract public class AListFlowControl
	extends AFlowControl {

	public AListFlowControl(IControlHelper helper, Context context, Node xml) {
		super(helper, context, xml);
		_context=context;
	}
	
	
	@Override
	public abstract View getView();

	@Override
	public abstract boolean HasFocus();

	Context _context;
	
	/**
	 * Never returns null. It builds on the base focus entry and always adds selr, the current
	 * selected index as text, for example {focus=1, selr=2}.
	 */
	@Override
	protected TreeMap<String, String> CollectState(){
	    TreeMap<String, String> state = super.CollectState();
		if(state == null){
			state = new TreeMap<String, String>();
		}
		if(!state.containsKey("selr")){
			int selRow = getSelectedIndex();
			state.put("selr", Integer.toString(selRow));
		}
		return state;
	}
	
	
	
	protected abstract int getSelectedIndex();
	protected abstract void OnCreate(ArrayList<String> rows,int selRow);

	
	/**
	 * When ControlXml is present, it must be an Element with a rows child. For <rows
	 * selr="1"><r>A</r><r>B</r></rows>, OnCreate receives [A, B] and 1. Without XML, it receives
	 * an empty list and -1.
	 */
	public  void InitDone() {
		int selRow = -1;
		ArrayList<String> rows = new ArrayList<String>();
		if (ControlXml != null) {
			Node rowsElement = DomHelper.getChildElementByName((Element) ControlXml, "rows");
			NodeList nl = rowsElement.getChildNodes();
			
			for (int i = 0; i < nl.getLength(); i++) {
				Node element = nl.item(i);
				// Only children named r, in any letter case, count, so whitespace text nodes
				// between them are skipped.
				if (element.getNodeName().equalsIgnoreCase("r")) {
					rows.add(element.getTextContent());
				}
			}
			 selRow = DomHelper.getIntAttribute(rowsElement, "selr", -1);
		}
		this.OnCreate(rows, selRow);
	}
	
	
}
