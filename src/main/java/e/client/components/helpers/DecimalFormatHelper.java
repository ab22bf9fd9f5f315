/*
 * Formats numbers with a chosen decimal separator, grouping separator and number of decimals, and
 * parses text back into a Double using the same pattern and symbols.
 */
package e.client.components.helpers;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

public class DecimalFormatHelper {
	private DecimalFormat _df;

	/**
	 * A positive count fixes the decimal places: with 2, ',' and ' ', the pattern is "###,##0.00"
	 * and 1234.5 formats as "1 234,50". A negative count allows up to 50 optional decimals, and
	 * zero gives whole numbers only.
	 */
	public DecimalFormatHelper(char decimalSeparator, char groupingSeparator, int decimals) {
		if(decimals > 0) {
			_df = new DecimalFormat("###,##0." + StringHelper.repeat('0', decimals));
		}
		else if(decimals < 0) {
			_df = new DecimalFormat("###,##0." + StringHelper.repeat('#', 50));
		}
		else {
			_df = new DecimalFormat("###,###");
		}

		// getDecimalFormatSymbols returns a copy, so the edited symbols must be set back on the
		// format below.
		DecimalFormatSymbols dfs = _df.getDecimalFormatSymbols();
		dfs.setDecimalSeparator(decimalSeparator);		
		dfs.setGroupingSeparator(groupingSeparator);

		// A NUL grouping separator turns grouping off.
		_df.setGroupingUsed(groupingSeparator != '\0');
		_df.setDecimalFormatSymbols(dfs);
	}

	public String format(double value) {
		return _df.format(value);
	}

	public String format(long value) {
		return _df.format(value);
	}

	public Double parse(String s) throws ParseException {
		return _df.parse(s).doubleValue();
	}
}
