/*
 * Base for controls described by an XML node. The constructor parses that node once into
 * CommonPropParser, and the name, text, function-key and cause-post getters read from the parsed
 * copy. Subclasses supply the Android view and the focus test. applyCommonProperties copies font,
 * colors and text onto the view, treating Integer.MAX_VALUE as "not set". getState reports
 * per-control state as a string map, which subclasses extend by overriding CollectState.
 */
package e.client.g2.common;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import e.client.common.IControl;
import e.client.common.IControlHelper;

import java.util.TreeMap;

import org.w3c.dom.Node;

public abstract class AControl implements IControl {
	protected IControlHelper Helper;
	protected Node ControlXml;
	protected Context Context;
	protected CommonPropParser CommonProperties;


	public AControl(IControlHelper helper, Context context, Node xml) {
		Helper = helper;
		Context = context;
		ControlXml = xml;
		CommonProperties = new CommonPropParser(xml,helper);
	}
	
	/**
	 * Returns null when the control lacks focus, otherwise a new map holding focus=1. Overriding
	 * subclasses must handle the null case.
	 */
	protected TreeMap<String, String> CollectState() {
	    TreeMap<String, String> state = null;
		if(HasFocus()){
			state = new TreeMap<String, String>();
			if(!state.containsKey("focus")){
				state.put("focus", "1");
			}
		}
		return state;		
	}

	public TreeMap<String, String> getState(){
		return this.CollectState();
	}

	public void Focus() {
		 View view = getView();
		if(view != null){
				view.clearFocus();
				view.requestFocus();
		}
		
	}
	
	public boolean CausePost(){
		return CommonProperties.isCausepost();
	}

	public String getName()
	{
		return  CommonProperties.getName();
	}
	
	public String getText(){
		return CommonProperties.getText(); 
	}
	
    public String getFunctionKey(){
        return CommonProperties.getFunctionKey(); 
    }
	
	/**
	 * A TextView gets the text properties first, and that path also applies the background. Any
	 * other view gets only the background color.
	 */
	protected void applyCommonProperties(View view){
		if(view instanceof TextView){
			applyTextViewProperties((TextView)view);
		}
		applyViewProperties(view);
	}
	
	private void applyTextViewProperties(TextView view_)
	{
		TextView textView = view_;
		// The view's text is always replaced by the parsed txt attribute.
		SpannableString content = new SpannableString(CommonProperties.getText());
		int style = CommonProperties.getFont().Style;
		// A style of MAX_VALUE leaves the typeface alone. FontInfo.UNDERLINE (-1) underlines the
		// whole text with a span instead of changing the typeface. Any other value, for example
		// Typeface.BOLD, is passed straight to setTypeface.
		if(style!=Integer.MAX_VALUE){
			if(style!=-1){
				textView.setTypeface(Typeface.DEFAULT,CommonProperties.getFont().Style);	
		    }
			else{
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			}
		}
		
		// TextView.setTextSize(float) reads this size as scaled pixels.
		if(CommonProperties.getFont().Size!=Integer.MAX_VALUE)
		textView.setTextSize(CommonProperties.getFont().Size); 
		
		if(CommonProperties.getForeColor()!=Integer.MAX_VALUE)
		textView.setTextColor(CommonProperties.getForeColor());
		
		textView.setText(content);
		applyViewProperties(view_);
	}
	
	private void applyViewProperties(View view_)
	{		
	    if(CommonProperties.getBackColor()!=Integer.MAX_VALUE)
	    {
	        view_.setBackgroundColor(CommonProperties.getBackColor());
	    }
	}
	
	/**
	 * These lifecycle hooks are empty here. AFlowControlContainer forwards the screen hooks to its
	 * children, and AListFlowControl uses InitDone to load its rows.
	 */
	public void AfterScreenLoaded(){
		
	}
	
	public void AfterScreenClosed(){
		
	}
	
	public void InitDone(){
		
	}
	
	public abstract View getView();
	public abstract boolean HasFocus();
}
