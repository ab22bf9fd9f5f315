/*
 * Adds flow-layout sizing to AControl. Subclasses compute natural and minimum sizes. The preferred
 * size uses an explicit psize value when the XML gave one, but never drops below the computed
 * minimum.
 */
package e.client.g2.common;

import android.content.Context;
import android.view.View;

import e.client.common.IControlHelper;
import e.client.common.IFlowControl;

import org.w3c.dom.Node;

abstract public class AFlowControl 
	extends AControl 
	implements IFlowControl {

	public AFlowControl(IControlHelper helper, Context context, Node xml) {
		super(helper, context, xml);
		
	}

	/**
	 * For example, a psize width of 100 px with a computed minimum of 140 gives 140, and with a
	 * minimum of 80 gives 100. Without psize (MAX_VALUE), the result comes from
	 * CalculatePreferedWidth with no minimum check.
	 */
	@Override
	public int GetPreferedWidth() {
		if(CommonProperties.getWidth()==Integer.MAX_VALUE)
		{
			return CalculatePreferedWidth();
		}
		else
		{
			int minWidth = CalculateMinWidth();
			if(minWidth>CommonProperties.getWidth())
			{
				return minWidth;
			}
			else
			{
				return CommonProperties.getWidth();
			}
		}
	}
	
	/**
	 * Applies the same rule as the width to the height.
	 */
	@Override
	public int GetPreferedHeight() {	    
	    if(CommonProperties.getHeight()==Integer.MAX_VALUE)
	    {
	    	return CalculatePreferedHeight();
	    }
	    else
	    {
	    	int minHeight = CalculateMinHeight();
	    	if(minHeight > CommonProperties.getHeight())
	    	{
	    		return minHeight;
	    	}
	    	else
	    	{
	    		return CommonProperties.getHeight();
	    	}
	    }
	}

	public abstract int CalculatePreferedWidth();

	public abstract int CalculatePreferedHeight();

	/**
	 * Minimum sizes always come from the subclass, ignoring psize.
	 */
	@Override
	public int GetMinWidth() {
		return CalculateMinWidth();
	}
	
	public abstract int CalculateMinWidth();

	@Override
	public int GetMinHeight() {
		return CalculateMinHeight();
	}

	public abstract int CalculateMinHeight();


	public static final int LeftPadding = 12;
	
	public abstract boolean HasFocus();
	
	public abstract View getView();
}
