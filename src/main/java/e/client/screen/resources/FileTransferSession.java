/*
 * Downloads one resource through a ServerStream using an XML exchange. It sends a fetchfile
 * request with the device density, reads a file element carrying len and dpi, sends begin, reads
 * the content byte by byte, then sends done. On success the ResourceInfo gets Dpi and Data and
 * true is returned; on any failure its Exception is set and false is returned. cancel can be
 * called from another thread to stop the byte loop.
 */
package e.client.screen.resources;

import android.content.Context;

import e.client.com.ConnectionInfo;
import e.client.com.FixedLenInputStream;
import e.client.com.ServerStream;
import e.client.common.ResourceInfo;
import e.client.util.Log;
import e.client.xml.DomHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.concurrent.CancellationException;

import org.w3c.dom.Element;

/**
 * Downloads resource files from the server.
 * 
 */

public class FileTransferSession {

	Context _context;
	ConnectionInfo _connectionInfo;
	/**
	 * Set by cancel() and checked before every byte is read.
	 */
	boolean _cancel = false;

	public FileTransferSession(Context context, ConnectionInfo ci) {
		_context = context;
		_connectionInfo = ci;
	}

	public boolean feth(ResourceInfo ri) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ServerStream socket = null;
		try {
			socket = new ServerStream(_context, _connectionInfo);
			// Request for the resource
			socket.write("<fetchfile protocol=\"1\" platform=\"android\" dpi=\""
					+ Integer.toString(_context.getResources()
							.getDisplayMetrics().densityDpi) + "\" >"
					+ ri.Name + "</fetchfile>");

			/*** Response is received as <file> element ***/
			Element E = socket.readD("file");

			// which contains length and DPI of the resource
			int fileLength = DomHelper.getIntAttribute(E, "len", 0);
			// Both attributes default to 0 when absent.
			int fileDpi = DomHelper.getIntAttribute(E, "dpi", 0);

			// now we can simply read the length no of bytes to get the file
			// content
			socket.write("<begin/>");
			InputStream contentStream = new FixedLenInputStream(
					socket.getInputStream(), fileLength);
			int r;
			while (true) {
				// The CancellationException is caught by the generic catch below, so it ends up in
				// ri.Exception and is logged.
				if (_cancel)
					throw new CancellationException();
				r = contentStream.read();
				if (r == -1)
					break;
				baos.write(r);
			}
			baos.flush();
			socket.write("<done/>");

			// Dpi and Data are assigned only after the whole content is read, so a failed fetch
			// leaves them unchanged.
			ri.Dpi = fileDpi;
			ri.Data = baos.toByteArray();
			return true;
		} catch (FileNotFoundException e) {
			ri.Exception = e;
		} catch (Exception ex) {
			ri.Exception = ex;
			Log.e("FileTransferSession", "Error fetching resource "
					+ ri.Name, ex);

		} finally {
			// Runs on every path, including cancellation.
			if (socket != null)
				socket.close();
		}
		return false;
	}

	public void cancel() {
		_cancel = true;
	}
}
