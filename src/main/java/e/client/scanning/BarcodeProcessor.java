package e.client.scanning;

/**
 * Prepares scanner data before it is handed to an IScannable.
 */
public class BarcodeProcessor {

	/**
	 * Replaces each control character (below 0x20, and DEL) with its printable Unicode control
	 * picture (U+2400 + code, U+2421 for DEL), e.g. the GS separator 0x1D of GS1 codes becomes
	 * U+241D. Tab, LF and CR are kept, as DomHelper.convertXmlCharacters keeps them, so a wedge's
	 * suffix such as "\n" can still be stripped after this. Every other character is kept. Null
	 * gives null.
	 */
	public static String replaceUnprintableCharacters(String data) {
		if (data == null) {
			return null;
		}

		StringBuilder result = new StringBuilder(data.length());
		for (int i = 0; i < data.length(); i++) {
			char c = data.charAt(i);
			if (c < 0x20 && c != '\t' && c != '\n' && c != '\r') {
				result.append((char) (0x2400 + c));
			} else if (c == 0x7F) {
				result.append('\u2421');
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}
}
