package e.client.g2.controls;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import e.client.common.IControlHelper;
import e.client.common.ITextControl;
import e.client.g2.common.AFlowControl;
import e.client.xml.DomHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

import org.w3c.dom.Node;

/**
 * Date input that opens a date picker dialog
 */
public class G2DatePicker  extends AFlowControl implements View.OnFocusChangeListener,TextView.OnEditorActionListener, ITextControl {

    private EditText _view;

    View.OnClickListener _onClickListener;
    View.OnKeyListener _onKeyListener;
    IControlHelper _helper;

    int _height = 0;
    int _PreferedWidth;
    private int _configuredMinWidth = 0;
    private boolean _eventDatePickerFired = false;

    private Calendar calendar;
    private int year, month, day;
    private SimpleDateFormat _dateFormatterLocal;
    private SimpleDateFormat _dateFormatterExtend;
    private DatePickerDialog _datePickerDialog;
    private DatePicker _datePicker;
    Boolean _cancelDate;
    private String _initialText = "";
    DatePickerDialog.OnDateSetListener  _onDateSetListener;

    public G2DatePicker(final IControlHelper helper, Context context, Node element) {
        super(helper, context, element);

        _helper = helper;
        _view = new EditText(context);

        _onKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes the release of the enter key
                if(keyCode==KeyEvent.KEYCODE_ENTER)
                {
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        return false;
                    }
                    if (event.getAction() == KeyEvent.ACTION_UP)
                    {
                        return true;
                    }
                }
             return false;
            }
        };


        // Setup onclick listener.
        _view.setOnClickListener(new View.OnClickListener() {
            @Override
        public void onClick(View v) {
                _datePickerDialog.show();
            }
        });

        // Setup ontouch to open the Date picker
        _view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true means the EditText's own touch handling never runs. Focus is
                // requested first so that the field still becomes focused.
                _view.requestFocusFromTouch();

                _datePickerDialog.show();

                return true;
            }
        });

        _view.setOnKeyListener(_onKeyListener);

        // Current Date
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, the same as the month that DatePickerDialog takes and
        // returns.
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // The field shows "yyyy-MM-dd". The server text, getText and CollectState use the compact
        // "yyyyMMdd".
        _dateFormatterLocal = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        _dateFormatterExtend = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        _cancelDate = false;
        _onDateSetListener=new DatePickerDialog.OnDateSetListener() {
            // when dialog box is closed, below method will be called.
            @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
                // Only OK calls onDateSet; Cancel and Clear close the dialog without it, so they
                // leave this flag unset (set, it would drop the next OK).
                if(_cancelDate) {
                    // fires cancel button
                    _cancelDate = false;
                }
                else {
                    // fires ok button
                    calendar.set(selectedYear, selectedMonth, selectedDay);
                    String selectedDate = _dateFormatterLocal.format(calendar.getTime());
                    _view.setText(selectedDate);

                    // The change event fires at most once per instance, because
                    // _eventDatePickerFired is never reset.
                    if (CausePost() && !_eventDatePickerFired) {
                        _eventDatePickerFired = true;
                        String text = getText();
                        Helper.FireScreenEvent(getName(), "change", text);
                    }
                }
            }
        };

        // Creates the DatePickerDialog
        _datePickerDialog = new DatePickerDialog(context, _onDateSetListener, year, month, day);
        // Replaces the dialog's negative and neutral buttons. After Clear, getText reports an
        // empty string, because "" does not parse.
        _datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Clears the date in the edit text
        _datePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Clear", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                _view.setText("");
            }
        });

        // Integer.MAX_VALUE marks an unset font style, font size or color. Only values that are
        // set are applied.
        if (CommonProperties.getFont().Style != Integer.MAX_VALUE) {
            _view.setTypeface(Typeface.DEFAULT, CommonProperties.getFont().Style);
        }
        if (CommonProperties.getFont().Size != Integer.MAX_VALUE) {
            _view.setTextSize(CommonProperties.getFont().Size);
        }
        if (CommonProperties.getForeColor() != Integer.MAX_VALUE) {
            _view.setTextColor(CommonProperties.getForeColor());
        }

        // This measurement supplies the measured height read into _height below.
        _view.measure(View.MeasureSpec.makeMeasureSpec(CalculatePreferedWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        _view.setCursorVisible(true);
        _view.setSingleLine(true);
        _view.setEnabled(CommonProperties.isEnabled());
        // set Done as ime option
        _view.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // we listen the event enter.
        _view.setOnEditorActionListener(this);
        _view.setFocusable(true);
        // we listen the event focus changed
        _view.setOnFocusChangeListener(this);

        _view.setHint(DomHelper.getStringAttribute(element, "tip", ""));

        // removes Separators
        String _date = CommonProperties.getText().trim();
        // Longer dates lose their '-', '/' and '.' separators and are cut to eight digits
        if(_date.length()>8) {
            _date = _date.replace("-","").replace("/","").replace(".","");
            // A text with separators, such as "yyyy-MM-dd", loses them and leaves eight digits.
            // Any longer tail is cut off. Texts of 7 or 8 characters, or shorter than 6, pass
            // unchanged.
            _date = _date.length() >= 8 ? _date.substring(0, 8) : _date;
        }else if(_date.length()==6){
            // six digit dates get "20" put in front of the year
            _date="20"+_date;
        }

        // The result is "yyyy-MM-dd". An unparsable text, or "00010101", leaves the field empty.
        String _formatedDate = FormatDateText(_date, _dateFormatterExtend, _dateFormatterLocal);
        _view.setInputType(InputType.TYPE_CLASS_TEXT);

        // setups the date to be in the edit text.
        _view.setText(_formatedDate, TextView.BufferType.EDITABLE);
        _initialText = getText();

        _height = 54;
        _height = _view.getMeasuredHeight();
        // 134 dp preferred width, converted to pixels for this display.
        _PreferedWidth =  helper.GUI().convertDpiToPixel(134);
        _configuredMinWidth = helper.ConvertDpiWidthToPixels(DomHelper.getStringAttribute(element,"minWidth",""));
    }

    /**
     * Format a date (String) into another date (String) type
     * @param formatedText      date to Format
     * @param formatIn          Format:    examples  yyyy-MM-dd / yyyyMMdd
     * @param formatOut         Format:    examples  yyyy-MM-dd / yyyyMMdd
     * @return                  String Formated
     */
    public String FormatDateText(String formatedText, SimpleDateFormat formatIn, SimpleDateFormat formatOut)
    {
        String _formatedDate = "";
        try {
            // This exact text means "no date" and gives an empty string without parsing.
            if (formatedText.equals("00010101")) {
                return _formatedDate;
            }
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
            // failing. Parsing stops after the pattern, so trailing characters are ignored.
            Date date = formatIn.parse(formatedText);
            _formatedDate = formatOut.format(date);
        } catch (Exception e) {
            // unparsable dates give an empty text
        }

        return _formatedDate;
    }

    @Override
    public int CalculateMinWidth() {
        // A configured minimum above 10 px is used but capped at the preferred width. Otherwise
        // the minimum is 10 px. For example, 200 with a preferred width of 150 gives 150, and 8
        // gives 10.
        if (_configuredMinWidth > 10)
        {
            return (_configuredMinWidth > CalculatePreferedWidth()) ? CalculatePreferedWidth() : _configuredMinWidth;
        }
        return 10;
    }

    @Override
    public boolean HasFocus() {
        return _view.hasFocus();
    }

    @Override
    public void setText(String text) {
        _view.setText(text);
    }


    @Override
    public String getText() {
        // Converts the shown "yyyy-MM-dd" back to "yyyyMMdd". Text typed in any other form gives
        // an empty string.
        return FormatDateText(_view.getText().toString(),_dateFormatterLocal,_dateFormatterExtend);
    }

    @Override
    protected TreeMap<String, String> CollectState() {
        String newValue = getText();
        // Reports "txt" only when the compact date differs from the date first shown. Returning
        // null means nothing changed.
        if(!_initialText.equals(newValue)) {
            TreeMap<String, String> changes = new TreeMap<String, String>();
            changes.put("txt", getText());
            return changes;
        }

        return null;
    }

    boolean _eventFired = false;

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The enter event fires at most once per instance. Returning false keeps the default Done
        // handling.
        if (CausePost() && !_eventFired) {
            _eventFired = true;
            String text = getText();
            Helper.FireScreenEvent(getName(), "enter", text);
        }

        return false;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // focus changes are ignored
    }

    @Override
    public int CalculateMinHeight() {
        return _height;
    }

    @Override
    public int CalculatePreferedHeight() {
        return _height;
    }

    @Override
    public int CalculatePreferedWidth() {
        return _PreferedWidth;
    }

    @Override
    public View getView() {
        return _view;
    }
}
