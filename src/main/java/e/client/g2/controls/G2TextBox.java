/*
 * Builds an editable single-line text field from a configuration node and presents it as a flow
 * control. The field's text is reported back either as state or as an "enter" screen event. The
 * constructor applies the common font and color settings, then picks an input mode from the node's
 * "type" attribute: password fields show decrypted text, and float fields get a decimal key
 * listener plus separator-normalized text. getText returns an encrypted value for password fields
 * when encryption is enabled, and both CollectState and onEditorAction read the text through it.
 * Layout sizes come from a fixed preferred width and the measured height.
 */
package e.client.g2.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import e.client.R;
import e.client.common.IControlHelper;
import e.client.common.ITextControl;
import e.client.components.helpers.DecimalParseHelper;
import e.client.components.input.DecimalKeyListener;
import e.client.g2.common.AFlowControl;
import e.client.util.XEncryption;
import e.client.xml.DomHelper;

import java.util.TreeMap;

import org.w3c.dom.Node;

public class G2TextBox extends AFlowControl implements View.OnFocusChangeListener, TextView.OnEditorActionListener, ITextControl
{

    private static DecimalParseHelper _decimalParseHelper = new DecimalParseHelper();
    int _height = 0;
    private int _configuredMinWidth = 0;
    /**
     * Set by the first editor action that fires the enter event; nothing shown clears it, so each
     * instance fires that event at most once.
     */
    boolean _eventFired = false;
    IControlHelper _helper;
    EditText _view;
    View.OnKeyListener _onKeyListener;
	int _preferedWidth;
	
	public G2TextBox(IControlHelper helper, Context context, Node node) 
	{
		super(helper, context, node);
		_helper = helper;
		_view = new EditText(context);
		// Enter key down is left unconsumed so the editor action can still run, while the matching
		// key up is consumed; every other key passes through unhandled.
		_onKeyListener = new View.OnKeyListener() 
        {
            public boolean onKey(View view, int keyCode, KeyEvent event)
            {
                // If the event is "return", handle it
                switch (keyCode)
                {
                    case KeyEvent.KEYCODE_ENTER:
                        if (event.getAction() == KeyEvent.ACTION_DOWN)
                        {

                            return false;
                        }
                        else if (event.getAction() == KeyEvent.ACTION_UP)
                        {

                            return true;
                        }
                }

                return false;
            }
        };


		_view.setOnKeyListener(_onKeyListener);
		
		// Integer.MAX_VALUE marks a font or color setting that was not configured, so the EditText
		// keeps its own default for it.
		if(CommonProperties.getFont().Style != Integer.MAX_VALUE)
		{
			_view.setTypeface(Typeface.DEFAULT,CommonProperties.getFont().Style);
		}
		
		if(CommonProperties.getFont().Size != Integer.MAX_VALUE)
		{
			_view.setTextSize(CommonProperties.getFont().Size);
		}

		if(CommonProperties.getForeColor() != Integer.MAX_VALUE)
		{
			_view.setTextColor(CommonProperties.getForeColor());
		}

		if(CommonProperties.getBackColor() != Integer.MAX_VALUE)
		{
			_view.setBackgroundColor(CommonProperties.getBackColor());
		}
		else
		{

		    // Without a configured background color, the default background is tinted with the
		    // corporate color, drawn only where that background is opaque.
		    _view.getBackground().setColorFilter(context.getResources().getColor(R.color.corporate_color), PorterDuff.Mode.SRC_ATOP);
		}
		_view.measure(View.MeasureSpec.makeMeasureSpec(CalculatePreferedWidth(), View.MeasureSpec.EXACTLY),0);

		_view.setCursorVisible(true);
		_view.setSingleLine(true);
        _view.setEnabled(CommonProperties.isEnabled());
		_view.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		_view.setOnEditorActionListener(this);
		
		_view.setFocusable(true);
		_view.setSelectAllOnFocus(true);
		_view.setOnFocusChangeListener(this);
		
		_view.setHint(DomHelper.getStringAttribute(node, "tip", ""));
		// The displayed value is trimmed; CollectState compares against the trimmed
		// CommonProperties text.
		String Value = CommonProperties.getText().trim();
		String Type = DomHelper.getStringAttribute(node, "type", "String");

		// An encrypted stored password is decrypted for display; a plain one is shown as it is,
		// trimmed.
		if (Type.equalsIgnoreCase("Password"))
		{
			if (XEncryption.IsEncrypted(CommonProperties.getText()))
			{
				Value = XEncryption.decrypt(CommonProperties.getText()).trim();
			}
			_view.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD	| InputType.TYPE_CLASS_TEXT);
			_view.setImeOptions(EditorInfo.IME_ACTION_DONE);
			
		}
		else if(Type.equalsIgnoreCase("Integer"))
		{
			_view.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		else if (Type.equalsIgnoreCase("Float"))
		{
			_view.setInputType(8194);
			// When the node has no "dec" attribute the listener receives -1.
			int decimals = DomHelper.getIntAttribute(node, "dec", -1);
			// Custom decimal key listener
			DecimalKeyListener l = new DecimalKeyListener(helper.getDecimalSeparator(), decimals);
			_view.setKeyListener(l);
			
			// Both separators are mapped to the helper's one, e.g. with ',' the stored "3.5" shows
			// as "3,5", and with '.' the stored "3,5" shows as "3.5".
			if (!Value.isEmpty())
			{
				if (helper.getDecimalSeparator() == '.')
				{
					Value = Value.replace(',', helper.getDecimalSeparator()); 
				}
				else
				{
					Value = Value.replace('.', helper.getDecimalSeparator());
				}
			}
		}
		else
		{
			_view.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		
		_view.setText(Value, TextView.BufferType.EDITABLE);
		// Height comes from the measure call made earlier in the constructor and serves as both
		// minimum and preferred height.
		_height = _view.getMeasuredHeight();

		// Preferred width is a fixed 250 dp converted to pixels; no node attribute changes it.
		_preferedWidth = helper.GUI().convertDpiToPixel(250);
		
		
		_configuredMinWidth = helper.ConvertDpiWidthToPixels(DomHelper.getStringAttribute(node, "minWidth", ""));
		
	}

	@Override
	public int CalculateMinWidth() 
	{
		// A configured minimum above 10 px is capped at the preferred width, e.g. with a preferred
		// 250 px, 300 becomes 250 and 120 stays 120; any value of 10 or less yields 10.
		if(_configuredMinWidth > 10)
		{
			if(_configuredMinWidth > CalculatePreferedWidth())
				return CalculatePreferedWidth();
			return _configuredMinWidth;
		}
			
		return 10;
	}

	@Override
	public boolean HasFocus() 
	{
		return _view.hasFocus();
	}

	public void setText(String txt)
	{
		_view.setText(txt);
	}
	/**
	 * Returns a map with a single "txt" entry only when the current text differs from the trimmed
	 * configured text; null means nothing changed.
	 */
	@Override
	protected TreeMap<String, String> CollectState() 
		{
        final String text = getText();

	    if(!CommonProperties.getText().trim().equals(text))
		{
	    	TreeMap<String, String> state = new TreeMap<String, String>();

	    	state.put("txt", getText());
	    	return state;
		}
		else
		{
			return null;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{
		
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{

		// The event fires only when the control is set to cause a post and has not fired before;
		// returning false leaves the action to the default handling.
		if(CausePost() && _eventFired == false)
        {
            _eventFired = true;
            String text = getText();

            Helper.FireScreenEvent(getName(), "enter", text);
        }

		return false;
	}
	@Override
	public String getText() 
	{
		final String text = _view.getText().toString();
		// For password input with encryption enabled, plain text is encrypted before it is
		// returned; text that already counts as encrypted, and text of any other input type, is
		// returned unchanged.
		if(((_view.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD) & XEncryption.IsEnabled)
			if(!XEncryption.IsEncrypted(text))
				return XEncryption.encrypt(text,true);
			
		return _view.getText().toString();
	}

	@Override
	public int CalculateMinHeight() 
	{
		return _height;
	}

	@Override
	public int CalculatePreferedHeight() 
	{
		return _height;
	}
	@Override
	public int CalculatePreferedWidth() 
	{
		return _preferedWidth;
	}

	@Override
	public View getView() 
	{
		return _view;
	}

}
