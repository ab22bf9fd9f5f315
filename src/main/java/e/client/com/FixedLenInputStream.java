/*
 * Limits a stream to _len bytes through the single-byte read, then reports end of stream and
 * leaves the underlying stream open for later reads.
 */
package e.client.com;

import java.io.IOException;
import java.io.InputStream;

public class FixedLenInputStream extends InputStream {

  long _pos = 0;
  long _len;
  InputStream _stream;
  
  public FixedLenInputStream(InputStream stream, long aLen) {
    _stream = stream;
    _len = aLen;
  }
  
  @Override
  public int read() throws IOException {
    
    if(_pos < _len) {
      // The count is advanced before reading, so a -1 from the source still uses up one byte of
      // the allowance.
      _pos++;
      return _stream.read();
    } else {
      // past the fixed length: report end of stream
      return -1;
    }
  }

}
