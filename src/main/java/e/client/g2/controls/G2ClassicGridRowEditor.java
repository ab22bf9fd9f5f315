/*
 * Shows one grid row as a dialog with a caption and an editor or read-only text for each column,
 * and reports the values the user changed. onCreateView builds one line per column and, for each
 * editable column, records the editor and the value it first showed in a tracker. The OK button,
 * or Done or Enter on the last text field, sets _ok and dismisses the dialog. onDismiss then
 * gathers the trackers whose editor now differs and passes them to the listener. Cancel also ends
 * in onDismiss, but with _ok false nothing is reported.
 */
package e.client.g2.controls;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import e.client.R;
import e.client.common.IControlHelper;
import e.client.components.helpers.DecimalFormatHelper;
import e.client.components.helpers.DecimalParseHelper;
import e.client.components.input.DecimalKeyListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class G2ClassicGridRowEditor extends DialogFragment
{
    /**
     * Called at most once per dialog, and only when OK closed it and at least one value changed;
     * the map holds only the changed columns.
     */
    public interface OnValuesChangedListener {
        void onValuesChanged(G2ClassicGridRowEditor sender, Map<G2ClassicGridColumn, String> changedValues);
    }

    /**
     * Remembers, for one editable column, its editor view and the text that editor showed when the
     * dialog opened.
     */
    private class ChangeValueTracker
    {
        public G2ClassicGridColumn  Column;
        public Object  Editor;
        public String  OriginalValue;

        public ChangeValueTracker(G2ClassicGridColumn column, Object editor, String originalValue)
        {
            Column = column;
            Editor = editor;
            OriginalValue = originalValue;
        }

        /**
         * Text editors compare trimmed texts, so " 12 " against "12" is not a change. Checkboxes
         * compare "true" or "false" with the original, ignoring case. Any other editor type never
         * counts as changed.
         */
        public boolean isChanged()
        {
            if (Editor instanceof EditText) {
                return !((EditText) Editor).getText().toString().trim().equals(OriginalValue.trim());
            }
            if (Editor instanceof CheckBox) {
                return !(String.valueOf(((CheckBox) Editor).isChecked()).equalsIgnoreCase(OriginalValue));
            }
            return false;
        }

        /**
         * Gives the trimmed text of a text editor, "true" or "false" for a checkbox, and null for
         * any other view.
         */
        public String getEditorValue()
        {
            if (Editor instanceof EditText) {
                return ((EditText) Editor).getText().toString().trim();
            }
            if (Editor instanceof CheckBox) {
                return String.valueOf(((CheckBox) Editor).isChecked());
            }
            return null;
        }
    }

    private G2ClassicGridRow                   _row;
    /**
     * One entry per editable column in display order, filled by onCreateView and read by
     * getChangedValues.
     */
    private ArrayList<ChangeValueTracker>   _changeValueTracker = new ArrayList<ChangeValueTracker>();
    private IControlHelper _helper;

    private Context _context = null;
    /**
     * These statics are shared by every editor instance and built once, by the first constructor
     * call, from that context's display metrics.
     */
    private static LinearLayout.LayoutParams _layoutRowLayoutParams = null;
    private static LinearLayout.LayoutParams _leftColContentLayoutParams = null;
    private static LinearLayout.LayoutParams _rightColContentLayoutParams = null;
    private static int _minWidth = -1;
    private static boolean _initialized = false;
    /**
     * Set only by pressOkButton; onDismiss reports changes only when it is true.
     */
    private boolean _ok;
    private static DecimalParseHelper _decimalParseHelper = new DecimalParseHelper();
    private OnValuesChangedListener _onValuesChangedListener;

    public G2ClassicGridRowEditor(IControlHelper helper, Context context, G2ClassicGridRow row) {
        this._context = context;
        this._row = row;
        this._helper = helper;

        // Only the first instance computes the sizes; later ones reuse them even with a different
        // context.
        if (!_initialized) {
            Resources resources = context.getResources();
            // The dp values become pixels and the cast truncates them: on a density of 1.5, 60 dp
            // gives 90 px and the 5 dp margin gives 7 px.
            _minWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, resources.getDisplayMetrics());
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, resources.getDisplayMetrics());
            _rightColContentLayoutParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            _rightColContentLayoutParams.setMargins(margin, margin, margin, margin);
            _leftColContentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            _leftColContentLayoutParams.setMargins(margin, margin, margin, margin);
            _layoutRowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            _initialized = true;
        }
    }

    /**
     * Uses a HashMap keyed by column, so the result keeps no column order.
     */
    private Map<G2ClassicGridColumn, String> getChangedValues() {
        Map<G2ClassicGridColumn, String> changedColumnValues = new HashMap<G2ClassicGridColumn, String>();

        for (ChangeValueTracker changeValueTracker : _changeValueTracker) {
            if (changeValueTracker.isChanged()) {
                changedColumnValues.put(changeValueTracker.Column, changeValueTracker.getEditorValue());
            }
        }
        return changedColumnValues;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Back, outside touch and Cancel also reach this point, but with _ok false they report
        // nothing.
        if (_ok) {
            Map<G2ClassicGridColumn, String> map = getChangedValues();
            if (map.size() > 0) {
                if (_onValuesChangedListener != null) {
                    _onValuesChangedListener.onValuesChanged(this, map);
                }
            }
        }
        super.onDismiss(dialog);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        final Dialog dialog = getDialog();
        dialog.setTitle(_context.getString(R.string.edit_row));

        View frame = inflater.inflate(R.layout.g2edit_row_layout, container, false);

        // The platform title and divider views are looked up by name, and a theme may not have
        // them, so each is null-checked before it is colored.
        TextView title =    (TextView) dialog.findViewById(getResources().getIdentifier("title", "id", "android"));
        if(title!=null){
            title.setTextColor(getResources().getColor(R.color.corporate_color));
        }
        View titleDivider = dialog.findViewById(getResources().getIdentifier("titleDivider", "id", "android"));
        if(titleDivider!=null){
            titleDivider.setBackgroundColor(getResources().getColor(R.color.corporate_color));
        }
        LinearLayout linearLayout = (LinearLayout) frame.findViewById(R.id.g2_grid_row_edit_layout);
        Button btnCancel = (Button) frame.findViewById(R.id.g2_grid_row_edit_cancel_button);
        Button btnOk = (Button) frame.findViewById(R.id.g2_grid_row_edit_ok_button);
        // Setup of the button events
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressOkButton();
            }
        });
        // After the loop this holds the last editable text field, which gets Done instead of Next.
        EditText editTextView = null;
        // Caption i is paired with cell i, so Cells needs at least as many entries as Columns, or
        // get throws an IndexOutOfBoundsException.
        for (int i = 0; i < _row.Columns.size(); i++) {
            G2ClassicGridColumn column = _row.Columns.get(i);

            LinearLayout layoutRow = new LinearLayout(_context);
            layoutRow.setLayoutParams(_layoutRowLayoutParams);
            layoutRow.setOrientation(LinearLayout.HORIZONTAL);

            TextView textView = new TextView(_context);
            textView.setLayoutParams(_leftColContentLayoutParams);
            textView.setMinWidth(_minWidth);
            textView.setText(column.Caption);

            layoutRow.addView(textView);

            String value = _row.Cells.get(i);

            View editor = null;
            if (column.IsEditable) {
                switch (column.Type) {
                // The cell is parsed with the group separator and written back without it. If
                // parsing fails, the editor shows "##ERR##", and that text becomes the original
                // value, so leaving it untouched reports no change.
                case "System.Double":
                    // Output format without group separator
                    DecimalFormatHelper decimalFormatHelperOut = new DecimalFormatHelper(_helper.getDecimalSeparator(), (char) 0, column.Decimals);
                    // Input format with the group separator
                    DecimalFormatHelper decimalFormatHelperIn = new DecimalFormatHelper(_helper.getDecimalSeparator(),
                            _helper.getGroupSeparator(), column.Decimals);
                    String parsed = null;
                    try {
                        // Parse the number with groups, and format without them
                        parsed = decimalFormatHelperOut.format(decimalFormatHelperIn.parse(value).doubleValue());
                    } catch (ParseException e) {
                        parsed = "##ERR##";
                    }
                    value = parsed;
                    editor = createEditText(column, value);
                    break;
                // Any cell other than "true", ignoring case, becomes "false", so an empty cell
                // opens unchecked and is not reported unless the box is toggled.
                case "System.Boolean":
                    if (value.equalsIgnoreCase("true")) {
                        value = String.valueOf(true);
                    } else {
                        value = String.valueOf(false);
                    }
                    editor = createCheckBoxView(value);
                    break;
                default:
                    editor = createEditText(column, value);
                    break;
                }
                // The tracker stores the normalized value, not the raw cell, so an unedited number
                // is not reported just because its group separators were removed.
                _changeValueTracker.add(new ChangeValueTracker(column, editor, value));

                // Next moves focus on to the following field. The last field is switched to Done
                // after the loop.
                if (editor instanceof EditText) {
                    editTextView = (EditText) editor;
                    ((EditText) editTextView).setImeOptions(EditorInfo.IME_ACTION_NEXT);
                }
            } else {
                // Read-only columns get no tracker, so their values are never reported.
                editor = createTextView(value);
            }

            layoutRow.addView(editor);
            linearLayout.addView(layoutRow);
        }

        // Done, or Enter on this field, then acts like the OK button.
        if (editTextView != null) {
            ((EditText)editTextView).setImeOptions(EditorInfo.IME_ACTION_DONE);
            ((EditText)editTextView).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    return editTextEditorAction(actionId, event);
                }
            });
        }

        linearLayout.bringToFront();
        return frame;
    }

    /**
     * Setting _ok before dismissing matters, because onDismiss reads it to decide whether to
     * report.
     */
    private void pressOkButton()
    {
        _ok = true;
        // The changed values are reported when the dialog is dismissed
        getDialog().dismiss();
    }
    /**
     * Handles the Done action or a hardware Enter key press and consumes it. Any other action
     * returns false, so Android's default handling, such as moving to the next field, still runs.
     */
    private boolean editTextEditorAction(int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
            pressOkButton();
            return true;
        }
        return false;
    }

    /**
     * The box is checked only for "true", ignoring case.
     */
    private View createCheckBoxView(String text) {
        CheckBox editText = new CheckBox(_context);
        editText.setLayoutParams(_rightColContentLayoutParams);
        editText.setChecked("true".equalsIgnoreCase(text));
        return editText;
    }

    private TextView createTextView(String text) {
        TextView editText = new TextView(_context);
        editText.setLayoutParams(_rightColContentLayoutParams);
        editText.setText(text);
        return editText;
    }

    /**
     * The column type picks the keyboard. "System.Int32" gives plain digits. "System.Double" gives
     * decimal input, with a key listener for the helper's decimal separator and the column's
     * decimal count. Anything else gives text.
     */
    private EditText createEditText(G2ClassicGridColumn column, String text) {
        EditText editText = new EditText(_context);
        editText.setLayoutParams(_rightColContentLayoutParams);
        editText.setCursorVisible(true);
        editText.setSingleLine(true);
        editText.setText(text, TextView.BufferType.EDITABLE);
        editText.setEnabled(true);
        // Every new field starts with Done; onCreateView changes this to Next for all but the last
        // field.
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setFocusable(true);

        String type = column.Type;
        if (type.equalsIgnoreCase("System.Int32")) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (type.equalsIgnoreCase("System.Double")) {
            editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER);
            editText.setKeyListener(new DecimalKeyListener(_helper.getDecimalSeparator(), column.Decimals));
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        return editText;
    }

    /**
     * With no listener set, OK still closes the dialog but the changes are dropped.
     */
    public void setOnValuesChangedListener(OnValuesChangedListener onValuesChangedListener) {
        this._onValuesChangedListener = onValuesChangedListener;
    }
}
