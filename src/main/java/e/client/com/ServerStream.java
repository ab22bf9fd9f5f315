/*
 * Owns one TCP or TLS connection to the server and exchanges zero-terminated messages over it.
 * Outgoing XML or text is written followed by a zero byte. Incoming data is read through a fresh
 * NullTerminateInputStream on the shared buffered input, so each read consumes exactly one
 * message. The begin methods run a read or write on a new thread and report the result through a
 * listener. close sets _closed so that reads failing afterwards are reported as a closed
 * connection rather than logged as warnings.
 */
package e.client.com;

import android.content.Context;

import e.client.config.DeviceSettingsConnection;
import e.client.ssl.TlsSniSocketFactory;
import e.client.util.Log;
import e.client.xml.DomHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLSocket;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ServerStream 
{
	/**
	 * This must match the exact message text the XML parser gives when input ends mid-document.
	 * readD compares the two to recognise a server disconnect.
	 */
	private static final String DocumentParserServerClosedMessage = "Unexpected end of document";
	private static final String ServerStreamClosedMessage = "Connection closed by server!";
	protected Socket _client = null;
	protected SSLSocket _clientSSL = null;

	String _encoding = "utf-8";
	/**
	 * Set by close. Read by other threads in readD, readS and beginReadD to tell a deliberate
	 * close from a failure.
	 */
	boolean _closed = false;
	public String SslPolicyErrors = "";
	
	/**
	 * Timeouts in milliseconds, read from the device's connection settings once at construction.
	 */
	int _readTimeout;
	int _connectTimeout;
	int _handshakeTimeout;
	
	ConnectionInfo _connectionInfo;


	protected OutputStream _outputStream;
	protected InputStream _inputStream;

	OutputStreamWriter _outputStreamWriter;

	/**
	 * Opens the connection immediately. Socket errors during construction are thrown to the
	 * caller.
	 */
	public ServerStream(Context context, ConnectionInfo connectionInfo) throws IOException 
	{
		DeviceSettingsConnection connectionSettings = new DeviceSettingsConnection(context);
		
		_readTimeout = connectionSettings.getReadTimeout(DeviceSettingsConnection.DefaultReadTimeout);
		_connectTimeout = connectionSettings.getConnectTimeout(DeviceSettingsConnection.DefaultConnectTimeout);
		_handshakeTimeout = connectionSettings.getHandshakeTimeout(DeviceSettingsConnection.DefaultHandshakeTimeout);

		_connectionInfo = connectionInfo;

		Socket client = new Socket();
		// The read timeout is set on the raw socket before it is connected or wrapped, so it
		// covers the first reads as well.
		client.setSoTimeout(_readTimeout);
		if (_connectionInfo.SSL) {
			TlsSniSocketFactory sslFactory = new TlsSniSocketFactory(_connectionInfo.SSLAcceptAnyCertificate);
			// In the TLS branch, the unconnected plain socket is given to the factory together
			// with the host and port, and the resulting SSLSocket carries all traffic. _client
			// stays null.
			_clientSSL = (SSLSocket) sslFactory.createSocket(client, _connectionInfo.Host, _connectionInfo.Port, true);
			// Copied so callers can inspect the certificate policy result the factory recorded.
			SslPolicyErrors = sslFactory.SSLPolicyErrors;

			_outputStream = new BufferedOutputStream(_clientSSL.getOutputStream());
			_inputStream = new BufferedInputStream(_clientSSL.getInputStream());
			_outputStreamWriter = new OutputStreamWriter(_outputStream);

		} 
		else {
			// Only the plain-TCP branch applies _connectTimeout here.
			client.connect(new InetSocketAddress(_connectionInfo.Host, _connectionInfo.Port), _connectTimeout);
			_client = client;
			
			_outputStream = new BufferedOutputStream(_client.getOutputStream());
			_inputStream = new BufferedInputStream(_client.getInputStream());
			_outputStreamWriter = new OutputStreamWriter(_outputStream);
		}

	}
	
	public void useHandshakeTimeout() {
		setReadTimeout(_handshakeTimeout);
	}
	
	public void useReadTimeout() {
		setReadTimeout(_readTimeout);
	}
	
	/**
	 * Be very careful when using this method, the normal use is to call useHandshakeTimeout which uses the handshake timeout from the settings on the device.
	 * And use useReadTimeout, which uses the read timeout from the settings of the device.
	 * @param readTimeout
	 */
	public void setReadTimeout(int readTimeout) {
		try {
			Log.i("ServerStream", "Setting ReadTimeout to: " + readTimeout + "ms");
			// The TLS socket is used when present. Otherwise _client must be the connected plain
			// socket.
			if(_connectionInfo.SSL && _clientSSL != null) {
				_clientSSL.setSoTimeout(readTimeout);
			}
			else {
				_client.setSoTimeout(readTimeout);
			}
		} catch (SocketException e) {
			Log.e("ServerStream", "Could not set timeout to " + readTimeout + "ms", e);
		}
	}

	/**
	 * Each call starts its own thread, and the listener is invoked on that thread, not on the
	 * caller's.
	 */
	public void beginReadD(final ReadDListener aCallback)
	{
		new Thread(new Runnable() 
		{
			public void run() 
			{
				Document d;
				try 
				{
					d = readD();
					aCallback.onReadD(d, null);
				}
				catch (Exception e) 
				{
					// After close, a blocked read fails as expected, so the warning is skipped.
					// The listener still receives the exception.
					if (!_closed)
						Log.w("ServerStream", e.toString());
					aCallback.onReadD(null, e);
				}
			}
		  }).start();
	}
	
	public Document readD() throws IOException, SAXException, ParserConfigurationException 
	{
		try 
		{
			Log.d("ServerStream", "readD begin");
			// A new wrapper is created per call. It stops at the zero byte, and any bytes already
			// buffered after that zero remain in _inputStream for the next read.
			NullTerminateInputStream ntInput = new NullTerminateInputStream(_inputStream);
			if (_closed)
			{
				throw new IOException("Connection closed");
			}
			Document ret = null;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				// The parser reads until the wrapper reports end of stream, that is, up to the
				// zero terminator.
				ret = builder.parse(ntInput);
				if (Log.isPriorityLogged(Log.DEBUG)) {
					Log.d("ServerStream", getStringFromDoc(ret));
				}
				return ret;
			}
			catch (SocketTimeoutException e) {
				Log.e("ServerStream", "Timeout", e);
				throw e;
			}
			catch (SAXException e)
			{
				// A truncated document is reported as the server closing the connection. Every
				// other parse error is rethrown unchanged.
				if (DocumentParserServerClosedMessage.equals(e.getMessage()))
					throw new ConnectionClosedByServerException(ServerStreamClosedMessage);
				else
					throw e;
			}
		}
		finally 
		{
			if (_closed)
				Log.d("ServerStream","readD exiting, stream has been closed");
			else 
			Log.d("ServerStream", "readD done");
		}
	}

	/**
	 * Used only for debug logging. If serialising fails, it returns an empty string.
	 */
	private String getStringFromDoc(Document doc)
	{
		try {
			return DomHelper.getStringFromDoc(doc);
		}
		catch (TransformerException e) {
			Log.w("ServerStream", e);
		}
		return "";
	}
			
	public Element readD(String expectedDocumentName) throws IOException, SAXException, ParserConfigurationException, ProtocolException
	{
		Document doc = readD();
		String name = doc.getDocumentElement().getNodeName();
		if (name.equalsIgnoreCase(expectedDocumentName))
			return doc.getDocumentElement();  
		// A root named filenotfound is the server's error reply. Its trimmed text becomes the
		// exception message.
		if (name.equalsIgnoreCase("filenotfound"))
			throw new FileNotFoundException(doc.getDocumentElement().getTextContent().trim());
		throw new ProtocolException("Invalid document name expected " + expectedDocumentName + " got " + doc.getDocumentElement().getNodeName());
	}

	public void write(Document d) throws IOException 
	{
		// The zero byte marks the end of the message for the receiver, matching how readD splits
		// incoming data.
		DocumentStream.writeDoc(d, _outputStream);
		_outputStream.write(0);
		_outputStream.flush();
	}

	/**
	 * Reads one zero-terminated text message in chunks of up to 255 chars and returns the decoded
	 * string.
	 */
	public String readS() throws IOException 
	{
		InputStreamReader isr = null;
		try 
		{
			Log.i("ServerStream", "readS begin");
			StringWriter writer = new StringWriter();
			char buf[] = new char[255];
			isr = new InputStreamReader(new NullTerminateInputStream(_inputStream), _encoding);
			int count;
			if (_connectionInfo.SSL) 
			{
				// The loop runs only while the socket reports itself connected. It returns as soon
				// as the terminator or the end of the stream is reached.
				while (_clientSSL != null && _clientSSL.isConnected())
				{
					count = isr.read(buf);
					if(count == -1) {
						return writer.toString();
					}
					writer.write(buf, 0, count);
				}
			}
			else 
			{
				while (_client != null && _client.isConnected()) 
				{
					count = isr.read(buf);
					if(count == -1) {
						return writer.toString();
					}
					writer.write(buf, 0, count);
				}
			}
			if (_closed)
			{
				throw new IOException("Connection closed");
			}
		} 
		finally 
		{
			if(isr != null) {
				// Closing the reader reaches only the terminator wrapper, whose close does
				// nothing, so _inputStream stays usable for later messages.
				isr.close();
			}
			Log.i("ServerStream", "readS done");
		}
		// Reached only when the socket was never connected or is null and close has not been
		// called.
		return null;
	}
	
	/**
	 * Asynchronous write on a new thread. onDone or onException is called on that thread.
	 */
	public void beginWrite(final Document value, final BeginWriteListener aCallback) 
	{
		new Thread(new Runnable() 
		{
			public void run() 
			{
				try 
				{
					write(value);
					aCallback.onDone();
				} 
				catch (Exception e) 
				{
					Log.w("beginwrite", e.toString());
					aCallback.onException(e);
				}
			}
		  }).start();
	}
	
	public void beginWrite(final String value, final BeginWriteListener aCallback)
	{
		new Thread(new Runnable() 
		{
			public void run() 
			{
				try 
				{
					write(value);
					aCallback.onDone();
				} 
				catch (Exception e) 
				{
					Log.w("beginwrite", e.toString());
					aCallback.onException(e);
				}
			}
		  }).start();
	}
	
	public void write(String value) throws IOException 
	{
		Log.d("ServerStream", "Sending to server:\n" + value);
		// The char 0 appended to the string becomes the terminator. This writer was built without
		// a charset, so it uses the platform default rather than _encoding.
		_outputStreamWriter.write(value + (char) 0);
		_outputStreamWriter.flush();
	}

	public void close() {
		Log.i("ServerStream", "Closed");
		// Set before the streams are closed, so reads that fail because of this close see the
		// flag.
		_closed = true;
		try {
			_outputStream.close();
		} catch (IOException e) {
			Log.w("ServerStream", "Failed to close outputstream");
		}
		try {
			_inputStream.close();
		} catch (IOException e) {
			Log.w("ServerStream", "Failed to close inputstream");
		}
		try {
			// Closes whichever socket the constructor chose, based on the same SSL flag.
			if(_connectionInfo.SSL) {
				_clientSSL.close();
			}
			else {
				_client.close();
			}
		} catch (IOException e) {
			Log.w("ServerStream", "Failed to close socket");
		}
	}
	
	public InputStream getInputStream() {
		return _inputStream;
	}
	
	public OutputStream getOutputStream() {
		return _outputStream;
	}
	
}
