/*
 * Parses user-entered decimal text leniently, accepting a comma or a dot as the decimal separator
 * and returning 0 for null, blank or unparseable input.
 */
package e.client.components.helpers;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

public class DecimalParseHelper {
	private DecimalFormat _df;

	public DecimalParseHelper() {
		_df = new DecimalFormat();
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		dfs.setGroupingSeparator(' ');
		_df.setDecimalFormatSymbols(dfs);
	}

	public double parse(String s) {
		double result = 0;
		if(s != null && ! s.trim().isEmpty()) {
			// Commas are turned into dots so that both separators parse the same way.
			s = s.replace(',', '.');
			try {
				result = _df.parse(s).doubleValue();
			}
			catch (ParseException e) {
			}
		}
		return result;
	}
}
