/*
 * Presents the bytes of a source stream up to the first zero byte as a complete stream.
 * ServerStream uses this to split consecutive messages. The zero byte is consumed.
 */
package e.client.com;

import java.io.IOException;
import java.io.InputStream;

public class NullTerminateInputStream extends InputStream {

  InputStream _source;

  public NullTerminateInputStream(InputStream aSource) {
    _source = aSource;
  }

  @Override
  public int read() throws IOException {
    if (_source == null) {
      return -1;
    }
    int res = _source.read();
    if (res == 0) {
      // Dropping the source makes every later read return -1, even if more bytes follow the zero.
      // The source itself is not closed.
      _source = null;
      return -1;
    } else {
      return res;
    }
  }

}
