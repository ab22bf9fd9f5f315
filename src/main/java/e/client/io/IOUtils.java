/*
 * Loads a whole local file or an input stream into one byte array. The path overload delegates to
 * the File overload, while the stream overload reads until end of stream and then closes the
 * stream.
 */
package e.client.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class IOUtils {
	/** Read a local file */
	public static byte[] readFile(String fileName) throws IOException {
		return IOUtils.readFile(new File(fileName));
	}

	/** Read a local file */
	public static byte[] readFile(File file) throws IOException {
		RandomAccessFile rfh = new RandomAccessFile(file, "r");
		try {
			long size = rfh.length();
			int sizeInt = (int) size;
			// A length above Integer.MAX_VALUE changes when cast to int, so this comparison
			// rejects it before the buffer is allocated.
			if (sizeInt != size)
				throw new IOException("File size >= 2 GB");
			byte[] buffer = new byte[(int) size];
			rfh.readFully(buffer);
			return buffer;
		} finally {
			rfh.close();
		}
	}

	/** Read an InputStream and put the content in a byte array */
	public static byte[] readFile(InputStream ins) throws IOException {
		try {
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			while (true) {
				int bytesRead = ins.read(buffer);
				if (bytesRead == -1)
					break;
				os.write(buffer, 0, bytesRead);
			}
			byte[] ret = os.toByteArray();
			os.close();
			return ret;
		} finally {
			if (ins != null) {
				// Close failures are ignored, so they never replace the returned bytes or an
				// earlier exception.
				try {
					ins.close();
				} catch (Exception ex) {
				}
			}
		}
	}
}
