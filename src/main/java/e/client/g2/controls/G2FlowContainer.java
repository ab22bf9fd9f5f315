/*
 * Arranges child flow controls in a column-based FlowLayout configured from the control's XML
 * attributes, and switches to a scrolling variant when a scrolly value is present. The constructor
 * picks the layout class, converts margins and paddings from dp to pixels, and sets columns,
 * centering and alignments. Controls added afterwards live in the layout's own list. Every size
 * query is answered by the layout, except that wopt max forces a huge preferred width.
 */
package e.client.g2.controls;

import android.content.Context;
import android.view.View;

import e.client.common.HorizontalAlignmentTypes;
import e.client.common.IControl;
import e.client.common.IControlHelper;
import e.client.common.VerticalAlignmentTypes;
import e.client.g2.common.AFlowControl;
import e.client.g2.common.AFlowControlContainer;
import e.client.g2.views.FlowLayout;
import e.client.g2.views.FlowLayoutScroll;
import e.client.util.Util;
import e.client.xml.DomHelper;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class G2FlowContainer extends AFlowControlContainer { 
		FlowLayout _view; 
		private String _widthOption;

		public G2FlowContainer(IControlHelper gui, Context context, Node xmlNode) {
                    super(gui, context, xmlNode);

                    // A blank or absent scrolly selects the plain layout; any non-blank value
                    // selects the scrolling one, which IsScrollLayout later detects by type.
                    if (Util.isNullOrWhiteSpace(DomHelper.getStringAttribute(xmlNode, "scrolly","")))
                        _view = new FlowLayout(context);
                    else
                        _view = new FlowLayoutScroll(context);

                    int columns = DomHelper.getIntAttribute(xmlNode, "columns", 1);
                    _view.setColumns(columns);

                    // Margins and paddings are given in dp and converted to pixels; margins
                    // default to 1 and paddings to 2.
                    int pixel = gui.GUI().convertDpiToPixel(DomHelper.getIntAttribute(xmlNode, "hmargin", 1));
                    _view.setHmargin(pixel);

                    pixel = gui.GUI().convertDpiToPixel(DomHelper.getIntAttribute(xmlNode, "vmargin", 1));
                    _view.setVmargin(pixel);

                pixel = gui.GUI().convertDpiToPixel(DomHelper.getIntAttribute(xmlNode, "hpad", 2));
                    _view.setHpad(pixel);

                pixel = gui.GUI().convertDpiToPixel(DomHelper.getIntAttribute(xmlNode, "vpad", 2));
                _view.setVpad(pixel);

			// Only the exact value 1 turns centering on; any other number leaves it off.
			boolean center = DomHelper.getIntAttribute(xmlNode, "center", 0) == 1;
			_view.setCenter(center);
			
			_view.setHorizontalAlignment(DomHelper.getEnumAttribute(xmlNode, "hAlign", HorizontalAlignmentTypes.class, HorizontalAlignmentTypes.None));
			_view.setVerticalAlignment(DomHelper.getEnumAttribute(xmlNode, "vAlign", VerticalAlignmentTypes.class, VerticalAlignmentTypes.None));
			
			// Kept as given; only the case-insensitive value max changes the preferred width.
			_widthOption = DomHelper.getStringAttribute(xmlNode,"wopt","");

			if (IsScrollLayout()) {
                            // scrolly is converted to pixels as a height and becomes the visible
                            // height of the scrolling layout.
                            int y = gui.ConvertDpiHeightToPixels(DomHelper.getStringAttribute(xmlNode,"scrolly","100%"));
                            GetFlowLayoutScroll().setScrollHeight(y);
			}
		}
		
	@Override
		public void AddControl(IControl control) {
			// Non-flow controls are dropped silently and never appear in getControls.
			if (control instanceof AFlowControl)
				_view.AddControl((AFlowControl) control);			
		}
	
	
	@Override
	public ArrayList<IControl> getControls() {
		return _view.Controls;
	}

	@Override
	public int CalculatePreferedWidth() {
		// wopt max returns 20000, so the container asks for more width than a screen offers;
		// otherwise the width the layout computed is used.
		if(_widthOption.equalsIgnoreCase("max"))
			return 20000;
		
		return _view.GetPreferedWidth();
	}

	@Override
    public int CalculatePreferedHeight() {
		return _view.GetPreferedHeight();
	}
    
    @Override
    public int CalculateMinWidth(){
    	return _view.GetMinWidth();
    }
    
    @Override
    public int CalculateMinHeight(){
    	return _view.GetMinHeight();
    }
    
    private boolean IsScrollLayout() {
        return _view instanceof FlowLayoutScroll;
    }
    
    private FlowLayoutScroll GetFlowLayoutScroll() {
        // Returns null for the plain layout, so callers check IsScrollLayout first, as the
        // constructor does.
        if (IsScrollLayout()) {
            return (FlowLayoutScroll) _view;
        } else {
            return null;
        }
    }

@Override
    public boolean HasFocus() {
		return false;
	}

	@Override
	public View getView() {
		return _view;
	}

}
