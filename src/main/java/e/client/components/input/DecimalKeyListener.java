/*
 * Limits an Android text field to signed decimal input. It asks for a signed decimal numeric
 * keyboard and accepts only digits, minus and the configured separator. It rejects any edit whose
 * resulting text is not an optional minus, up to 20 integer digits and a limited number of
 * decimals.
 */
package e.client.components.input;

import android.text.InputType;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

import java.util.regex.Pattern;

public class DecimalKeyListener extends DigitsKeyListener {

	/**
	 * The last slot starts as '?' and is overwritten by the decimal separator in the constructor.
	 */
	private final char[] _acceptedCharacters = new char[] {
			'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-', '?' };
	private final int _decimalCharacterPos;
	private Pattern _pattern;

	public DecimalKeyListener(char decimalSeparator, int decimals) {
		super();

		_decimalCharacterPos = _acceptedCharacters.length - 1;
		_acceptedCharacters[_decimalCharacterPos] = decimalSeparator;

		if(decimals == 0) {
			_pattern = Pattern.compile("\\A-?\\d{0,20}\\z");
		}
		else {
			// A negative count allows up to 20 decimals. With 2 decimals and '.', the text
			// "-12.34" is accepted and "12.345" is rejected.
			if(decimals < 0)
				decimals = 20;
			_pattern = Pattern.compile("\\A-?\\d{0,20}(\\" + _acceptedCharacters[_decimalCharacterPos] + "\\d{0," + Integer.toString(decimals) + "})?\\z");
		}
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

		// Builds the whole text as it would read after the edit. Returning "" drops the edit, and
		// returning null keeps it as typed.
		String newVal = dest.toString().substring(0, dstart) +
				source.toString().substring(start, end) + dest.toString().substring(dend, dest.toString().length());

		if(! _pattern.matcher(newVal).matches()) {
			// not valid
			return "";
		}
		else {
			// valid
			return null;
		}
	}

	@Override
	protected char[] getAcceptedChars() {
		return _acceptedCharacters;
	}


}
