/*
 * Compound view that pairs a caption with an editable value and a clear button, inflated from a
 * layout. Tapping the caption moves focus to the value field and shows the soft keyboard when no
 * hardware keyboard is present; gaining focus selects the field's text. Each text change, Done or
 * Enter action, and clear-button press goes to the single listener registered for that event, if
 * any, with this view as the source. The name is a separately stored string, not the displayed
 * caption.
 */
package e.client.components.input;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import e.client.R;

public class NameValueTag extends LinearLayout {

	private TextView _nameTextView;
	private EditText _valueEditText;
	private ImageButton _clearButton;
	
	private OnEnterPressedListener _onEnterPressedListener;
	private OnClearListener _onClearListener;
	private OnValueChangedListener _onValueChangedListener;
	/**
	 * Identifier kept apart from the shown caption, read and written only through getName and
	 * setName.
	 */
	private String _name;

	public NameValueTag(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.name_value_tag_view, this, true);
		
		_nameTextView = (TextView)findViewById(R.id.nvtName);
		_nameTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNameClick();
			}
		});
		
		_valueEditText = (EditText)findViewById(R.id.nvtValue);
		_valueEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {		
			@Override
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent keyevent) {
				return valueEditTextEditorAction(actionId, keyevent);
			}
		});
		_valueEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Runs after every edit, including setValue calls, so listeners also see changes
				// made in code.
				fireOnValueChanged();
			}
		});
		_valueEditText.setOnFocusChangeListener(new OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus) {
					// Selecting all the text on focus lets the next typed text replace the old
					// value.
					_valueEditText.selectAll();
				}
			}			
		});
		
		_clearButton = (ImageButton)findViewById(R.id.nvtClearButton);
		_clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fireOnClear();				
			}
		});
		
		// Default texts. Setting the value here reaches no listener, because none can be
		// registered before the constructor returns.
		_nameTextView.setText("Namn");
		_valueEditText.setText("Värde");
	}

	public String getValue() {
		return _valueEditText.getText().toString();
	}

	public void setValue(String value) {
		_valueEditText.setText(value);
	}

	public void setCaption(String caption) {
		_nameTextView.setText(caption);
	}

	public String getCaption() { 
		return _nameTextView.getText().toString();
	}

	private boolean valueEditTextEditorAction(int actionId, KeyEvent keyevent) {
		
		// Handles both the soft keyboard's Done action and a hardware Enter key. Only the key-down
		// event counts, so one press fires once, and returning true consumes the event.
		if (actionId == EditorInfo.IME_ACTION_DONE || (keyevent != null && keyevent.getAction() == KeyEvent.ACTION_DOWN && keyevent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			fireOnEnterPressed();
			return true;
		}
		
		return false;
	}

	public void requestInputFocus() {		
		_valueEditText.requestFocus();
		
		// With a physical keyboard present, focus alone is enough and the soft keyboard is not
		// forced up.
		if (isHardwareKeyboardAvailable())
			return;
		
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(_valueEditText, InputMethodManager.SHOW_FORCED);
	}

	private boolean isHardwareKeyboardAvailable() {
		Configuration config = getResources().getConfiguration();
		// Any keyboard type other than none counts as available.
		return config.keyboard != Configuration.KEYBOARD_NOKEYS;
	}

	private void onNameClick() {
		requestInputFocus();
	}

	private void fireOnClear() {
		if(_onClearListener != null) {
			_onClearListener.onClear(this);
		}		
	}

	private void fireOnEnterPressed() {
		if(_onEnterPressedListener != null) {
			_onEnterPressedListener.onEnterPressed(this);
		}		
	}

	private void fireOnValueChanged() {
		if(_onValueChangedListener != null) {
			// Passes the current text so listeners need not read it back.
			_onValueChangedListener.onValueChanged(this, getValue());
		}
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	/**
	 * Each setter replaces any earlier listener, and passing null stops notifications for that
	 * event.
	 */
	public void setOnClearListener(OnClearListener listener) {
		_onClearListener = listener;
	}

	public void setOnEnterPressedListener(OnEnterPressedListener listener) {
		_onEnterPressedListener = listener;	
	}

	public void setOnValueChangedListener(OnValueChangedListener listener) {
		_onValueChangedListener = listener;
	}
	
	public interface OnEnterPressedListener {
		void onEnterPressed( NameValueTag source );		
	}

	public interface OnValueChangedListener {
		void onValueChanged( NameValueTag source, String newValue );		
	}

	public interface OnClearListener {
		void onClear( NameValueTag source );		
	}
}
