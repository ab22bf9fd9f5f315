/*
 * Shows one grid row in a dialog as caption and value pairs. Each editable column gets a text
 * field or a check box, and every other column gets plain text. Every editor is paired with its
 * starting value in a ChangeValueTracker. OK, whether from the button or from the done or enter
 * key on the last text field, sets a flag and dismisses the dialog. onDismiss then collects only
 * the values that differ from their start and, if there are any, passes them to the listener keyed
 * by column. Cancel dismisses without setting the flag, so nothing is reported.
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

public class G2GridRowEditor extends DialogFragment {

    /**
     * Receives only the changed columns, each mapped to its new trimmed text, or to true or false
     * for a check box.
     */
    public static interface OnValuesChangedListener {
        void onValuesChanged(G2GridRowEditor editor, Map<G2GridColumn, String> changedValues);
    }

    private static DecimalParseHelper _decimalParseHelper = new DecimalParseHelper();

    /**
     * Holds, for one editable column, its editor view and the value shown when the dialog was
     * built, so the edited value can be compared with it on dismiss.
     */
    private class ChangeValueTracker {
        public G2GridColumn Column;
        public Object Editor;
        public String OriginalValue;

        public ChangeValueTracker(G2GridColumn column, Object editor, String originalValue) {
            Column = column;
            Editor = editor;
            OriginalValue = originalValue;
        }

        /**
         * A text field compares with spaces trimmed from both ends, so adding only spaces is not a
         * change. A check box compares true or false with the original, ignoring case. Any other
         * view never counts as changed.
         */
        public boolean isChanged() {
            if (Editor instanceof EditText) {
                String v1 = ((EditText)Editor).getText().toString().trim();
                String v2 = OriginalValue.trim();
                return !v1.equals(v2);
            }
            if (Editor instanceof CheckBox) {
                String v1 = String.valueOf(((CheckBox)Editor).isChecked());
                return !v1.equalsIgnoreCase(OriginalValue);
            }
            return false;
        }

        /**
         * Gives the same trimmed text or true/false that isChanged compares; any other view gives
         * null.
         */
        public String getEditorValue() {
            if (Editor instanceof EditText) {
                return ((EditText)Editor).getText().toString().trim();
            }
            if (Editor instanceof CheckBox) {
                return String.valueOf(((CheckBox)Editor).isChecked());
            }
            return null;
        }
    }

    private Context _context;
    private IControlHelper _helper;
    /**
     * These layout parameters and the caption minimum width are static. They are built once from
     * the first instance's context and shared by every later dialog and every row in it.
     */
    private static LinearLayout.LayoutParams _leftColContentLayoutParams = null;
    private static LinearLayout.LayoutParams _rightColContentLayoutParams;
    private static LinearLayout.LayoutParams _layoutRowLayoutParams;
    private G2GridRow _row;
    private static int _minWidth = -1;
    private static boolean _initialized = false;
    private ArrayList<ChangeValueTracker> _changeValueTracker = new ArrayList<>();
    private OnValuesChangedListener _onValuesChangedListener;

    public G2GridRowEditor(IControlHelper helper, Context context, G2GridRow row)
    {
        super();
        _context = context;
        _row = row;
        _helper = helper;

        if (!_initialized) {
            Resources r = _context.getResources();
            // Captions are at least 60 dp wide; at density 2 that is 120 pixels, so the value
            // column starts at a similar point on each row.
            _minWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, r.getDisplayMetrics());

            // A 5 dp margin goes on all four sides of both captions and values.
            int pading = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
            _rightColContentLayoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            _rightColContentLayoutParams.setMargins(pading, pading, pading, pading);
            _leftColContentLayoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            _leftColContentLayoutParams.setMargins(pading, pading, pading, pading);

            _layoutRowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            _initialized = true;
        }
    }

    /**
     * Only changed editors enter the map, so a dialog confirmed without edits yields an empty map.
     */
    private Map<G2GridColumn, String> getChangedValues() {
        Map<G2GridColumn, String> changedValues = new HashMap<>();
        for (ChangeValueTracker changeValueTracker : _changeValueTracker) {
            if (changeValueTracker.isChanged()) {
                changedValues.put(changeValueTracker.Column, changeValueTracker.getEditorValue());
            }
        }
        return changedValues;
    }

    /**
     * Set only by pressOkButton; any other dismissal leaves it false.
     */
    private boolean _ok;

    @Override
    public void onDismiss (DialogInterface dialog) {

        // The listener is called only after OK, only when at least one value changed, and only
        // when a listener is set.
        if (_ok) {
            Map<G2GridColumn, String> updateValues = getChangedValues();
            if (updateValues.size() > 0 && _onValuesChangedListener != null) {
                _onValuesChangedListener.onValuesChanged(this, updateValues);
            }
        }

        super.onDismiss(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Dialog dialog = getDialog();

        dialog.setTitle(_context.getString(R.string.edit_row));

        View view = inflater.inflate(R.layout.g2edit_row_layout, container, false);

        // Change title color
        final int dividerId = getResources().getIdentifier( "titleDivider", "id", "android" );
        // The platform title and divider views are looked up by resource name, and findViewById
        // returns null when the dialog has no such view, hence the checks.
        TextView titleView = (TextView) dialog.findViewById(getResources().getIdentifier("title", "id", "android"));
        if (titleView != null) {
            titleView.setTextColor(getResources().getColor(R.color.corporate_color));
        }
        View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(getResources().getColor(R.color.corporate_color));
        }

        LinearLayout editLayout = (LinearLayout) view.findViewById(R.id.g2_grid_row_edit_layout);
        Button cancelButton = (Button) view.findViewById(R.id.g2_grid_row_edit_cancel_button);
        Button okButton = (Button) view.findViewById(R.id.g2_grid_row_edit_ok_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel dismisses the dialog without setting _ok, so onDismiss reports nothing.
                dialog.cancel();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressOkButton();
            }
        });

        // Ends up holding the last editable text field built, which becomes the field whose done
        // key confirms the dialog.
        EditText editText = null;
        for (int idx = 0; idx < _row.Columns.size(); idx++) {

            G2GridColumn column = _row.Columns.get(idx);

            LinearLayout linearLayout = new LinearLayout(_context);
            linearLayout.setLayoutParams(_layoutRowLayoutParams);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            TextView textView = new TextView(_context);
            textView.setLayoutParams(_leftColContentLayoutParams);

            textView.setMinWidth(_minWidth);

            textView.setText(column.Caption);
            linearLayout.addView(textView);

            View colControl;
            // Cells is read at the same index as Columns, so each column needs a cell at that
            // position.
            String value = _row.Cells.get(idx);
            if (column.IsEditable) {

                switch (column.Type) {
                    case "System.Double":
                        {
                            // The cell value is parsed with group separators and shown for editing without them
                            DecimalFormatHelper displayDecimalFormatHelper = new DecimalFormatHelper(_helper.getDecimalSeparator(), (char)0, column.Decimals);
                            DecimalFormatHelper editDecimalFormatHelper = new DecimalFormatHelper(_helper.getDecimalSeparator(), _helper.getGroupSeparator(), column.Decimals);
                            try {
                                // Both helpers use the column's Decimals. If parsing fails, the
                                // field shows ##ERR## instead, and that text also becomes its
                                // tracked original.
                                double dblValue = editDecimalFormatHelper.parse(value).doubleValue();
                                value = displayDecimalFormatHelper.format(dblValue);
                            }
                            catch (ParseException e) {
                                value = "##ERR##"; // Formatering ikke muligt
                            }
                            colControl = createEditText(column, value);
                            // The tracked original is the reformatted text, not the raw cell, so
                            // an untouched number field is not reported as changed even when its
                            // text differs from the cell.
                            _changeValueTracker.add(new ChangeValueTracker(column, colControl, value));
                            if (colControl instanceof EditText) {
                                editText = (EditText)colControl;
                                // Each text field moves focus on with the next key; the last one
                                // is switched to done after the loop.
                                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                            }
                        }
                        break;
                    case "System.Boolean":
                        // Normalizes the cell to exactly true or false: anything other than true
                        // in some letter case, including an empty cell, becomes false. For
                        // example, a cell of True starts checked with original true, and
                        // unchecking it gives false, which is reported as a change.
                        if (value.equalsIgnoreCase("true")) {
                            value = String.valueOf(true);
                        } else {
                            value = String.valueOf(false);
                        }
                        colControl = createCheckBoxView(value);
                        _changeValueTracker.add(new ChangeValueTracker(column, colControl, value));
                        break;
                    default:
                        colControl = createEditText(column, value);
                        _changeValueTracker.add(new ChangeValueTracker(column, colControl, value));
                        if (colControl instanceof EditText) {
                            editText = (EditText)colControl;
                            editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        }
                        break;
                }
            }
            else {
                // Read-only columns get a plain text view and no tracker, so they never appear in
                // the changed values.
                colControl = createTextView(value);
            }

            linearLayout.addView(colControl);
            editLayout.addView(linearLayout);
        }

        // Only the last text field gets done and the listener. When no column is an editable text
        // field, confirming is left to the OK button.
        if (editText != null) {
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    return editTextEditorAction(actionId, event);
                }
            });
        }

        editLayout.bringToFront();
        return view;
    }

    private void pressOkButton() {
        _ok = true;
        getDialog().dismiss();
    }

    private boolean editTextEditorAction(int actionId, KeyEvent event) {
        // Done from the soft keyboard, or the key-down event of an enter key, confirms the dialog
        // like the OK button; returning true consumes the event, and any other action returns
        // false.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            pressOkButton();
            return true;
        }
        return false;
    }

    private View createCheckBoxView(String value) {
        CheckBox checkBox = new CheckBox(_context);
        checkBox.setLayoutParams(_rightColContentLayoutParams);
        if ("true".equalsIgnoreCase(value)) {
            checkBox.setChecked(true);
        }
        else {
            checkBox.setChecked(false);
        }
        return checkBox;
    }

    private TextView createTextView(String value) {
        TextView textView = new TextView(_context);
        textView.setLayoutParams(_rightColContentLayoutParams);
        textView.setText(value);
        return textView;
    }

    private EditText createEditText(G2GridColumn column, String value) {
        EditText editText = new EditText(_context);
        editText.setLayoutParams(_rightColContentLayoutParams);
        editText.setCursorVisible(true);
        editText.setSingleLine(true);
        editText.setText(value, TextView.BufferType.EDITABLE);
        editText.setEnabled(true);
        // Done is only the default; onCreateView changes it to next on every text field and then
        // back to done on the last one.
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setFocusable(true);

        String colType = column.Type;
        // Type names are compared ignoring case here, unlike the exact match in onCreateView's
        // switch.
        if (colType.equalsIgnoreCase("System.Int32"))
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        else if (colType.equalsIgnoreCase("System.Double")) {
            editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
            // The key listener receives the device's decimal separator and the column's Decimals.
            editText.setKeyListener(new DecimalKeyListener(_helper.getDecimalSeparator(), column.Decimals));
        }
        else
            editText.setInputType(InputType.TYPE_CLASS_TEXT);

        return editText;
    }

    /**
     * With no listener set, changed values are still collected on OK but go nowhere.
     */
    public void setOnValuesChangedListener(OnValuesChangedListener onValuesChangedListener) {
        _onValuesChangedListener = onValuesChangedListener;
    }
}
