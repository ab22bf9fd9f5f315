package e.client.components.helpers;

import java.util.Arrays;

public class StringHelper {
	/**
	 * Returns a string of count copies of c, e.g. repeat('0', 3) gives "000".
	 */
	public static String repeat(char c, int count) {
		char[] chars = new char[count];
		Arrays.fill(chars, c);
		return new String(chars);
	}
}
