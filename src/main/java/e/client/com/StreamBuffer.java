/*
 * Hands out the bytes of an array one at a time as values from 0 to 255. It returns -1 when no
 * buffer is set or after _len bytes have been read.
 */
package e.client.com;

public class StreamBuffer {
	byte[] _buffer = null;
	int _pos;
	int _len;

	public int read() {
		if (_buffer == null)
			return -1;
		try {
			return _buffer[_pos] & 0xFF;
		} finally {
			// The position advances in finally, after the byte has been fetched. Reaching _len
			// drops the array, so the next read returns -1.
			_pos++;
			if (_pos == _len) {
				_buffer = null;
			}
		}
	}
	
	public void setBuffer(byte[] aValue, int lenValue) {
		// A null array or a length of zero clears the buffer instead of storing it.
		if (aValue != null && lenValue != 0) {
			_buffer = aValue;
			_pos = 0;
			_len = lenValue;
		} else {
			_buffer = null;
		}
	}
}
