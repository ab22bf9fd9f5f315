/*
 * Reads the attributes shared by all controls from one XML node: n, bc, fc, f, txt, cp, e,
 * functionKey and psize. Parsing happens once in the constructor, and the fields are then read
 * through getters.
 */
package e.client.g2.common;

import e.client.common.IControlHelper;
import e.client.g2.factorys.ColorFactory;
import e.client.g2.factorys.FontInfoFactory;
import e.client.xml.DomHelper;

import org.w3c.dom.Node;

public class CommonPropParser {
	String _name;
	int _backcolor;
	int _forecolor;
	FontInfo _font;
	String _text;
	boolean _causepost;
    boolean _enabled;
    String _functionKey;
	/**
	 * Integer.MAX_VALUE marks a size the XML did not give, and AFlowControl then falls back to the
	 * computed size.
	 */
	int _width = Integer.MAX_VALUE;
	int _height = Integer.MAX_VALUE;
	
	IControlHelper _helper;
	public CommonPropParser(Node commonPropNode,IControlHelper helper){
		// With a null node the constructor stops here. Strings, font and helper stay null, colors
		// stay 0 and enabled stays false; only the sizes keep their MAX_VALUE marker.
		if(commonPropNode==null)
			return;
		_helper = helper;
		_name = DomHelper.getStringAttribute(commonPropNode,"n", "");
		// Integer.MAX_VALUE is handed to ColorFactory with each color attribute, and AControl
		// skips any color equal to it.
		_backcolor = ColorFactory.create(DomHelper.getStringAttribute(commonPropNode,"bc", ""),Integer.MAX_VALUE);
		_forecolor = ColorFactory.create(DomHelper.getStringAttribute(commonPropNode,"fc", ""),Integer.MAX_VALUE);
		_font =FontInfoFactory.create(helper,DomHelper.getStringAttribute(commonPropNode,"f", "")); 
		_text = DomHelper.getStringAttribute(commonPropNode,"txt", "");
		_causepost = DomHelper.getBoolAttribute(commonPropNode,"cp", false);
        // When the attribute is absent, enabled defaults to true and cause-post to false.
        _enabled = DomHelper.getBoolAttribute(commonPropNode,"e", true);
        
        _functionKey = DomHelper.getStringAttribute(commonPropNode,"functionKey", "");
        
	    String sizeString = DomHelper.getStringAttribute(commonPropNode,"psize", "");
	    
	    if(sizeString == null || sizeString.length() == 0)
	    {
	    	_width = Integer.MAX_VALUE;
	    	_height = Integer.MAX_VALUE;
	    }
	    else
	    {
		    // psize holds "width;height" in dp, converted to pixels through the helper; for
		    // example, "120;40" sets both. Any other part count leaves both at MAX_VALUE. A
		    // non-numeric part makes parseInt throw NumberFormatException out of the constructor.
		    String[] sizeStringAry = sizeString.split(";");
		    
		    if(sizeStringAry.length == 2)
		    {
		    	_width = helper.GUI().convertDpiToPixel(Integer.parseInt(sizeStringAry[0]));
		    	_height = helper.GUI().convertDpiToPixel(Integer.parseInt(sizeStringAry[1]));
		    }
	    }
	}
	public int getBackColor() {
		return _backcolor;
	}
	public FontInfo getFont() {
		return _font;
	}
	public int getForeColor() {
		return _forecolor;
	}
	
	public String getFunctionKey() {
        return _functionKey;
    }
	
	public int getHeight() {
		return _height;
	}
	public IControlHelper getHelper() {
		return _helper;
	}
	public String getName() {
		return _name;
	}
	public String getText() {
		return _text;
	}
	public int getWidth() {
		return _width;
	}
	public boolean isCausepost() {
		return _causepost;
	}
    public boolean isEnabled() {
        return _enabled;
    }
}
