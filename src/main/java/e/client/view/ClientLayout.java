/*
 * Runs one session with a remote screen server inside a view animator that has three children: a
 * working view, the screen layout the server drives, and an error view. Connecting, reconnecting
 * and disconnecting run on background threads that use a ServerStream. These threads report back
 * by posting message codes to a Handler, whose handleMessage switches the visible child and
 * forwards each event to a single registered listener. Posts are allowed only while _allowPost is
 * set; it is cleared while a request is in flight and set again when a screen finishes loading or
 * a connect attempt ends. Barcodes scanned while a post is pending are queued and replayed one per
 * loaded screen. init must run before any other method, because it creates the handler, the layout
 * and the managers.
 */
package e.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Toast;
import android.widget.ViewAnimator;

import e.client.R;
import e.client.autoupdate.AutoUpdateEventListener;
import e.client.autoupdate.AutoUpdateHelper;
import e.client.autoupdate.UpdateManager;
import e.client.com.BeginWriteListener;
import e.client.com.ConnectionClosedByServerException;
import e.client.com.ConnectionInfo;
import e.client.com.ProtocolException;
import e.client.com.ReadDListener;
import e.client.com.ServerInfo;
import e.client.com.ServerStream;
import e.client.com.TerminalInfo;
import e.client.common.DisconnectAction;
import e.client.common.IControlHelper;
import e.client.common.IScreen;
import e.client.config.DeviceSettingsConnection;
import e.client.config.DeviceSettingsTestingLatency;
import e.client.extrainformation.ExtraInformationHelper;
import e.client.extrainformation.ExtraInformationManager;
import e.client.extrainformation.IExternalDeviceEventListener;
import e.client.extrainformation.IExtraInformationRegistrar;
import e.client.login.LoginInfo;
import e.client.openid.OpenIdHelper;
import e.client.openid.OpenIdLoginEventListener;
import e.client.scanning.IScannable;
import e.client.screen.ClientLayoutListener;
import e.client.screen.FormPost;
import e.client.screen.ScreenEventListener;
import e.client.screen.resources.ResourceManager;
import e.client.util.CleanLogMessage;
import e.client.util.Log;
import e.client.util.XEncryption;
import e.client.xml.DomHelper;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.time.StopWatch;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

public class ClientLayout extends ViewAnimator implements Handler.Callback, ScreenEventListener, IScannable, AutoUpdateEventListener, IExternalDeviceEventListener, OpenIdLoginEventListener
{
	/**
	 * Child indices for setDisplayedChild. They match the order in which init adds the views:
	 * working view at 0, screen layout at 1, error view at 2.
	 */
	public static final int NORMAL_VIEW = 1;
	public static final int ERROR_VIEW = 2;
	public static final int WORKING_VIEW = 0;
	
	/**
	 * Message codes sent through _eventhandler and also passed as eventCode to the listener.
	 * handleMessage dispatches on these values, so each must stay distinct.
	 */
	public static final int UNHANDLEDEXCEPTION  = 4;
	public static final int DISCONNECTED        = 2;
	public static final int CONNECTED           = 1;
	public static final int NEW_SCREEN          = 5;
	public static final int RECONNECTING        = 7;
	public static final int CONNECTING          = 6;
	public static final int FORMPOST            = 8;
	public static final int SILENT_FORMPOST     = 9;
	public static final int AUTO_POST           = 10;
	public static final int WORKING             = 11;
	public static final int DISPLAY_ERROR_MESSAGE = 12;
	public static final int PROCESS_UPDATE_MESSAGE = 13;
	
	ResourceManager _resourcemanager;
	ConnectionInfo  _connectionInfo;
	TerminalInfo    _terminalInfo;
	ServerInfo      _serverInfo;
	LoginInfo       _loginInfo;
	
	/**
	 * Socket stream to the server. Each connect attempt replaces it by closing the old stream and
	 * opening a new ServerStream, and disconnect sets it to null, so code on other threads can see
	 * null.
	 */
	ServerStream    _stream;
	ClientLayoutListener _listener;
	/**
	 * Created in init with the looper of the thread that calls init. Every postEvent from a
	 * background thread is handled in handleMessage on that thread.
	 */
	Handler         _eventhandler;

	ScreenLayout    _layout;
	WorkingView     _WorkingView;
	ErrorView       _ErrorView;

	/**
	 * Identifier the server returns in the handshake and that is sent again in the next handshake.
	 * Empty means a fresh connection. It survives activity recreation through saveState and
	 * resumeState.
	 */
	String _reconnectionId    = "";
	/**
	 * Set after a successful reconnect, so the next document read is compared with _lastPost.
	 * Cleared when that document arrives while reposting is enabled.
	 */
	boolean _hasReconnected   = false;
	/**
	 * Set by disconnect and cleared at the start of connect. The connect loop, the heartbeat loop
	 * and the read and write callbacks all stop or return early when it is true.
	 */
	boolean _hasDisconnected  = false;
	/**
	 * FIFO of scans received while a post was outstanding or refused. onLoadScreenDone takes one
	 * entry per loaded screen, and connect clears it.
	 */
	LinkedList<String> _barcodeBuffer = new LinkedList<>();
	int _barcodeBufferSize = 100;  // The max size to be set to the barcode buffer
	boolean _doBufferBarcodes = false; // _doBufferBarcodes should be false except from when a post is sent and a screen load event.
	boolean _barcodePostIgnored = false; // Set true if a post is ignored because posting is currently disabled.
	
	/**
	 * Gate for posting. It is false while a post is in flight and during connect, and onFormPost
	 * and onInformationPost write to the server only when it is true.
	 */
	boolean _allowPost  = false;
	/**
	 * Cleared when a read times out, so the next reconnect shows the next document instead of
	 * resending _lastPost. It is set back to true whenever a document is posted as a new screen.
	 */
	private boolean _reconnectWithRepost = true;
	/**
	 * The first back press sets this and shows a hint, and a second press while it is still set
	 * disconnects. disablePosting clears it, so a post in between starts the count again.
	 */
	boolean _disconnectOnNextBack   = false;
	/**
	 * True from init until the first screen finishes loading. While it is true, every back press
	 * goes through the two-press disconnect prompt.
	 */
	boolean _starting = false;
	/**
	 * Set when the received document is the user and password form. The next FORMPOST message then
	 * switches to the working view once and clears the flag.
	 */
	private boolean _loginPostReceived = false;
	
	/**
	 * Set in connect when the handshake rejects the server version. The next beginDisconnect then
	 * posts DISCONNECTED directly and clears the flag, because the socket has already been closed.
	 */
	boolean _serverVersionIsInvalid = false;
	private boolean _shallTestLatency = false;
	private boolean _shallDisplayLatencyResponseTime = false;
	/**
	 * True when the stored latency mode equals the default mode string. It selects between the
	 * additional and total branches in stopLatencyTest.
	 */
	private boolean _isLatencyModeAdditional = true;
	/**
	 * Configured latency delay in milliseconds. init reads it with 300 as the fallback.
	 */
	private long _latencyTime = 0;
	/**
	 * Pattern and formatter that turn a millisecond count into minutes:seconds:milliseconds text
	 * for the latency log and toast.
	 */
	private final String LatencyTimeFormat = "mm:ss:SSS";
	private SimpleDateFormat _latencyTimeFormatter = new SimpleDateFormat(LatencyTimeFormat);

	/**
	 * Time at which the most recent post was sent. It is set by startLatencyTest and read when the
	 * next document arrives.
	 */
	private Date _latencyTimer;
	Context _context;
	
	UpdateManager _updateManager;
	
	ExtraInformationManager _extraInformationManager;
	
	public ClientLayout(Context context, AttributeSet attrs) 
	{			
	    super(context, attrs);
	}
	
	public ClientLayout(Context context) 
	{
		super(context);
	}
	
	public ClientLayout(ContextWrapper context)
	{
		super(context);
	}
	
	/**
	 * Delegates to the screen layout, so it can only be called after init.
	 */
	public IControlHelper getHelper()
	{
		return _layout.getHelper();
	}
	
	File _cacheDir;
	/**
	 * The addView order at the end fixes the child indices used by the *_VIEW constants. The
	 * activity must implement AutoUpdateEventListener, or the cast throws ClassCastException.
	 */
	public void init(File cachedir, Activity activity)
	{
		_starting = true;
		_cacheDir = cachedir;
		_context = getContext();

		_resourcemanager = new ResourceManager(getContext(), cachedir);
		_layout = new ScreenLayout(getContext(), _resourcemanager, activity);
		_layout.registerScreenEventListener(this);
		
		_eventhandler = new Handler(this);
		_WorkingView = new WorkingView(getContext());
		_ErrorView = new ErrorView(getContext());
		
		_updateManager = new UpdateManager(getContext(), getHelper());
		_updateManager.registerAutoUpdateEventListener(this);
		_updateManager.registerAutoUpdateEventListener((AutoUpdateEventListener)activity);
		
		_extraInformationManager = new ExtraInformationManager(getContext());
		DeviceSettingsTestingLatency dstl = new DeviceSettingsTestingLatency(_context);
		_shallTestLatency = dstl.getTestingLatencyEnabled(false);
		_shallDisplayLatencyResponseTime = dstl.getLatencyDisplayResponseTimeEnabled(false);
		// Compared without regard to case. Any stored value other than the default string selects
		// the total mode.
		_isLatencyModeAdditional = dstl.getLatencyMode(
				_context.getString(R.string.preferences_testing_latency_mode_defaultvalue))
				.equalsIgnoreCase(_context.getString(R.string.preferences_testing_latency_mode_defaultvalue));
		_latencyTime = dstl.getLatencyTime(300L);
		_connectionSettings = new DeviceSettingsConnection(_context);
		super.addView(_WorkingView); 
		super.addView(_layout);
		super.addView(_ErrorView);
	}
	
	public IExtraInformationRegistrar getExtraInformationRegistrar()
	{
		return _extraInformationManager.getExtraInformationRegistrar();
	}
	
	/**
	 * Persists the reconnection id so that a recreated activity can resume the same server
	 * session.
	 */
	public void saveState(Bundle savedInstanceState) 
	{
		if (_reconnectionId != null)
			savedInstanceState.putString("ReconnectionId", _reconnectionId);
	}

	/**
	 * A missing key resets the id to empty, so the next connect starts a new session instead of
	 * resuming one.
	 */
	public void resumeState(Bundle savedInstanceState) 
	{
		if (savedInstanceState == null)
			return;
		
		Object o = savedInstanceState.get("ReconnectionId");
		if (o != null)
			_reconnectionId = o.toString();
		else
			_reconnectionId = "";
	}	
	
	void displayNormalView()
	{
		super.setDisplayedChild(NORMAL_VIEW);	
	}

	/**
	 * Notifies the listener first, then shows either the text or an empty view when text is null,
	 * and switches to child 0.
	 */
	void displayWorking(String text)
	{
		fireListener(WORKING, null);		
		if (text != null)
		{
			_WorkingView.setText(text, false);
		}
		else
		{
			_WorkingView.displayEmptyView();
		}
		
		super.setDisplayedChild(WORKING_VIEW);		
	}

	/**
	 * Same sequence as displayWorking, except that the text goes to setText with true as its
	 * second argument. CONNECTED uses it for the loading text.
	 */
	void displayWorkingWithoutProgressIndicator(String text)
	{
		fireListener(WORKING, null);
		if (text != null)
		{
			_WorkingView.setText(text, true);
		}
		else
		{
			_WorkingView.displayEmptyView();
		}

		super.setDisplayedChild(WORKING_VIEW);
	}
	
	/**
	 * Shows exception.toString() in the error view after notifying the listener.
	 */
	void displayException(Exception exception)
	{
		fireListener(UNHANDLEDEXCEPTION, exception);	
		_ErrorView.setText(exception.toString());
		super.setDisplayedChild(ERROR_VIEW);
		
	}

	void displayErrorMessage(String errorMessage)
	{
		fireListener(DISPLAY_ERROR_MESSAGE, errorMessage);
		_ErrorView.setText(errorMessage);
		super.setDisplayedChild(ERROR_VIEW);
	}
	
	/**
	 * Runs from a PROCESS_UPDATE_MESSAGE that is delayed after a screen loads. It passes the
	 * document's update section together with the current connection details.
	 */
	void processUpdate(Document doc)
	{
		_updateManager.processUpdate(AutoUpdateHelper.getUpdateInformation(doc), _connectionInfo);		
	}

	/**
	 * Does nothing when the document has no extra-information element or the manager has not been
	 * created.
	 */
	void processExtraInformationIfExist(Document doc)
	{
		Element element = ExtraInformationHelper.getExtraInformation(doc);
		if (element != null && _extraInformationManager != null)
		{
			_extraInformationManager.processInformation(element);
		}
	}
	void processExtraInformationServerDisconnected()
	{
		if (_extraInformationManager != null)
		{
			_extraInformationManager.serverDisconnected();
		}	
	}
	
	/** Fires a scanner event without forcing the barcode into the {@link ClientLayout#_barcodeBuffer}.
	 * @see ClientLayout#fireScannerEvent(String, boolean)
	 */
	@Override
	public void fireScannerEvent(String data) 
	{
		fireScannerEvent(data, false);
	}
	
	/** If {@link ClientLayout#_doBufferBarcodes} = true this method will always put the barcode data in the {@link ClientLayout#_barcodeBuffer}
	 * and the layout won't fire that barcode. The {@link ClientLayout#_barcodeBuffer} is then taken care of
	 * in {@link ClientLayout#onLoadScreenDone(IScreen)}.
	 * @param data The barcode data to be sent to server.
	 * @param force If true, the barcode is put to the {@link ClientLayout#_barcodeBuffer} when it was not handled
	 * or when a previous post was ignored.
	 */
	@Override
	public void fireScannerEvent(String data, boolean force)
	{
		// Reset before dispatch, so the flag reflects only this scan. If the layout turns the scan
		// into a post that onFormPost refuses, the flag becomes true again before the check below.
		_barcodePostIgnored = false;
		Log.d("Barcode", "fireScannerEvent(data='" + data + "' force='" + force + "')");
		if (_doBufferBarcodes)
		{
			// The buffer is capped at _barcodeBufferSize. With 100 entries queued, a 101st scan is
			// dropped and only a toast appears; the toast goes through the main looper because
			// scans can arrive on other threads.
			if (_barcodeBufferSize <= _barcodeBuffer.size()) 
			{
				Log.w("Barcode", "fireScannerEvent: Barcode buffer full.");
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable()
				{
					public void run()
					{
						Toast.makeText(_context, R.string.BarcodeBufferFull, Toast.LENGTH_LONG).show();
					}
				});
				return;
			}
			else 
			{
				Log.v("Barcode", "fireScannerEvent: _doBufferBarcodes = true >>> Adding to barcode buffer.");
				_barcodeBuffer.addLast(data);
			}
		}
		else
		{
			// Not buffering, so the scan goes straight to the screen. With force set, a scan the
			// screen did not handle, or one whose post was refused because posting was disabled,
			// is queued for the next loaded screen instead of being lost.
			boolean barcodeHandled = _layout.fireScannerEvent(data);
			
			if (force == true && barcodeHandled == false) 
			{
				Log.v("Barcode", "fireScannerEvent: _doBufferBarcodes = false && force = true && barcodeHandled = false >>> Adding to barcode buffer.");
				_barcodeBuffer.addLast(data);
			}
			else if (force == true && _barcodePostIgnored == true)
			{
				Log.d("Barcode", "Previously sent barcode was ignored. Use the barcode buffer instead");
				Log.v("Barcode", "fireScannerEvent: _doBufferBarcodes = false && force = true && barcodeHandled = true && _barcodePostIgnored = true >>> Adding to barcode buffer.");
				_barcodeBuffer.addLast(data);
			}
		}
	}

	private void DisplayShortMessageShortTime(int messageId)
	{
		DisplayShortMessageShortTime(super.getResources().getString(messageId));
	}

	private void DisplayShortMessageLongTime(int messageId)
	{
		DisplayShortMessageLongTime(super.getResources().getString(messageId));
	}

	private void DisplayShortMessageShortTime(final String message)
	{
		DisplayShortMessage(message, Toast.LENGTH_SHORT);
	}

	private void DisplayShortMessageLongTime(final String message)
	{
		DisplayShortMessage(message, Toast.LENGTH_LONG);
	}

	/**
	 * Toasts have to be shown on the main thread. Every message helper therefore posts to a
	 * handler on the main looper, which lets callers run on any thread.
	 */
	private void DisplayShortMessage(final String message, final int toastLength)
	{
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable()
		{
			public void run()
			{
				Toast.makeText(_context, message, toastLength).show();
			}
		});
	}

	/**
	 * If the layout is already disconnected and the version flag is clear, nothing happens, so a
	 * repeated call does not post DISCONNECTED twice. Otherwise the socket is closed on a new
	 * thread before DISCONNECTED is posted.
	 */
	public void beginDisconnect()
	{
		if (_serverVersionIsInvalid) {
			_serverVersionIsInvalid = false;
			postEvent(DISCONNECTED);
		} else if (!_hasDisconnected) {
			new Thread(new Runnable() {
				public void run() {
					disconnect();
					postEvent(DISCONNECTED);
				}
			}).start();
		}
	}
	
	/**
	 * Shows the reconnecting view and runs connect on a new thread. Success sets _hasReconnected
	 * so the first document read afterwards can be matched against _lastPost, and a false result
	 * posts DISCONNECTED. Before rethrowing, connect has already posted an error message and
	 * closed the socket.
	 */
	void beginReconnect(Exception exception)
	{
		postEvent(RECONNECTING, exception);
		new Thread(new Runnable()
		{
			public void run()
			{	try {
				boolean result = connect();
				if (result)
				{
					_hasReconnected = true;
				}
				else
					postEvent(DISCONNECTED);
			} catch (InvalidServerVersionException e) {
				// Invalid server version cannot connect.
			}
			catch (CertificateException e1){
				// Some SSL error cannot connect.
			} catch (SSLHandshakeException e2){
				// Cannot make a handshake to the SSL.
			} catch (SocketTimeoutException e3) {
				// Socket error cannot connect.
			}
			}
		}).start();
	}
	
	public void fireFunctionKeyEvent(String fKey)
	{
		_layout.fireFunctionKeyEvent(fKey);
	}
	

	/**
	 * Needs beginConnect first, because _terminalInfo is set there. It records the orientation,
	 * builds a new document with an infoPost root, lets the terminal info fill it in, and hands it
	 * to the screen layout as an information event.
	 */
	public void fireUpdateTerminalInfoEvent(int orientation) throws ParserConfigurationException
	{
		_terminalInfo.setOrientation(orientation);
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
	    DocumentBuilder builder = builderFactory.newDocumentBuilder();
	    Document document = builder.newDocument();
	    Element rootChild = document.createElement("infoPost");
	    document.appendChild(rootChild);
		
		Document doc = _terminalInfo.GetOrientationDocument(document, rootChild);
		_layout.fireInformationEvent(doc, true, false);
	}
	
	/**
	 * On the screen view with posting allowed, back is sent to the screen as the "back" function
	 * key. On the error view it posts DISCONNECTED. On the working view it disconnects at once
	 * unless the last failure was a read timeout, in which case the two-press rule applies as it
	 * does during start-up.
	 */
	public void goBack()
	{
		// getChildCount is positive once init has added the views. Start-up lasts until the first
		// screen finishes loading.
		if (_starting && super.getChildCount() > 0)
		{
			if (_disconnectOnNextBack)
				beginDisconnect();
			else
			{
				_disconnectOnNextBack = true;
				DisplayShortMessageLongTime(R.string.BackAgainToDisconnect);
			}
			
			return;
		}
		
		if (super.getDisplayedChild() == NORMAL_VIEW)
		{
			if (_allowPost)
			{
				if (_screen != null)
					_layout.fireFunctionKeyEvent("back");
			}
			else
			{
				if (_disconnectOnNextBack)
					beginDisconnect();
				else
				{
					_disconnectOnNextBack = true;
					DisplayShortMessageLongTime(R.string.BackAgainToDisconnect);
				}
			}
		}
		else if (super.getDisplayedChild() == ERROR_VIEW)
		{
			postEvent(DISCONNECTED);
		}
		else 
		{
			// We try to reconnect with a repost but if the post was
			// successful and the connection dropped while waiting for an update to be processed or the page to reload,
			// then we do not repost and just show our existing page
			if (!_reconnectWithRepost)
			{
				if (_disconnectOnNextBack)
					beginDisconnect();
				else 
				{
					_disconnectOnNextBack = true;
					DisplayShortMessageShortTime(R.string.BackAgainToDisconnectOnReconnecting);
				}
			}
			else
			{
				beginDisconnect();
			}
		}		
	}
	
	/**
	 * Stores the connection, terminal and login details that every later connect and reconnect
	 * reuses. CONNECTING is posted from the new thread before the socket opens, so the working
	 * view appears first. The errors connect rethrows are only logged here, because connect
	 * already showed a message for them.
	 */
	public void beginConnect(ConnectionInfo connectionInfo, TerminalInfo terminalInfo, LoginInfo loginInfo)
	{
		_connectionInfo = connectionInfo;
		_resourcemanager.setServerCredentials(connectionInfo);
		_terminalInfo = terminalInfo;
		_loginInfo = loginInfo;
		
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				postEvent(CONNECTING);
				try {
					if (!connect())
						postEvent(DISCONNECTED);
				} catch (InvalidServerVersionException e) {
					// Invalid server version cannot connect.
					Log.e("ClientLayout", "Invalid server version!", e);
				} catch (SSLHandshakeException e2){
					// Cannot make a handshake to the SSL.
					Log.e("ClientLayout", e2.getMessage(), e2);
				} catch (CertificateException e3) {
					Log.e("ClientLayout", e3.getMessage(), e3);
				} catch (SocketTimeoutException e5) {
					Log.e("ClientLayout", e5.getMessage(), e5);
				}
			}
		});
		thread.start();
	}
	

	/**
	 * Guards against overlapping connect calls. The check and set happen under the object's lock,
	 * and the field is volatile so that the reset in finally is visible to other threads.
	 */
	volatile boolean _isConnecting = false;
	private DeviceSettingsConnection _connectionSettings;

	/**
	 * Blocks the connect thread for 1000 to 10000 ms inclusive. The upper bound passed to nextInt
	 * is exclusive, hence the + 1.
	 */
	private void sleepWhileConnecting()
	{
	   // Pick a random interval in the given range to avoid having multiple clients retrying all at the same intervals.
	   int random = ThreadLocalRandom.current().nextInt(1000, 10000 + 1);
	   Log.d("ClientLayout", "Sleeping " + random + "ms before trying again...");
	   SystemClock.sleep(random);
	}

	/**
	 * Each attempt drops the old socket, opens a new one, sends the login info, performs the
	 * handshake and starts reading. An IOException while opening, or a timeout during login,
	 * sleeps a random interval and retries. Other failures post an error, close the socket and
	 * stop, and version and certificate errors are rethrown after their message.
	 */
	public boolean connect() throws InvalidServerVersionException, CertificateException, SSLHandshakeException, SocketTimeoutException {
		synchronized (this) {
			// A second concurrent call returns false at once, and its caller treats that as a
			// failure and posts DISCONNECTED.
			if (_isConnecting) {
				Log.e("ClientLayout", "More than one request to connect was made.\nPress back to try again.");
				return false;
			}
			_isConnecting = true;
		}

		try {
			disablePosting(); // Do not allow posting while we have not (re)connected.
			_hasDisconnected = false;
			// Scans queued under the previous connection are discarded, because they belong to
			// that connection's screens.
			_doBufferBarcodes = false;
			_barcodeBuffer.clear();

			Log.i("ClientLayout", "Connecting..");
			// The loop condition lets a disconnect from another thread, such as a back press, end
			// the retries between attempts.
			int connectAttemptCounter = 0;
			// Try to reconnect if first (re)connection attempt fails.
			while (!_hasDisconnected) {
				connectAttemptCounter++;
				if (!"".equals(_reconnectionId)) {
					Log.d("ClientLayout", "Reconnecting client with reconnectionId: " + _reconnectionId + ". Attempt #" + connectAttemptCounter);
				} else {
					Log.d("ClientLayout", "Connecting client with no reconnectionId. Attempt #" + connectAttemptCounter);
				}

				// If socket exception we try to continue.
				try {
					// The previous stream is closed first, so each attempt starts with exactly one
					// open socket.
					closeAndRemoveSocket();
					_stream = new ServerStream(_context, _connectionInfo);
				} catch (IOException e) {
					Log.e("ClientLayout", "Could not reach server", e);
					sleepWhileConnecting();
					continue;
				} catch (Exception e2) {
					// All other exceptions, we break.
					Log.e("ClientLayout", "Fatal connection error", e2);
					postEvent(DISPLAY_ERROR_MESSAGE, "Connection closed!\nCould not create a socket to the server.\nPress back to try again.");
					if (!_hasDisconnected)
						disconnect();
					break;
				}

				// We successfully connected, stop trying.
				try {
					if (_stream != null) {
						// Non-SSL streams switch to the handshake timeout for login and to the
						// read timeout once reading has started.
						if(!_connectionInfo.SSL)
						{
							_stream.useHandshakeTimeout();
						}

						ProcessLoginInfo();
						// If an InvalidServerVersionException or ProtocolException was thrown we don't want to continue with another connection attempt, just exit.
						ProcessHandshake();

						// A heartbeat thread is created only when the configured interval is
						// positive, the server reports heartbeat support, and no heartbeat thread
						// is running.
						if (_connectionSettings.getHeartbeatInterval(DeviceSettingsConnection.DefaultHeartbeatInterval) > 0 && _serverInfo.SupportedFeatures.Heartbeat && (_heartbeatThread == null || !_heartbeatThread.isAlive()))
							CreateHeartbeatThread();

						// CONNECTED is posted before reading starts, so it reaches the main thread before the first screen.
						postEvent(CONNECTED);
						beginReadDocument(); // Starting to read.
						Log.d("ClientLayout", "Connected");

						if(!_connectionInfo.SSL)
						{
							_stream.useReadTimeout();
						}

						return true;
					}
				} catch (InvalidServerVersionException e) {
					// Invalid server version, no connect to server.
					_serverVersionIsInvalid = true;
					Log.e("ClientLayout", "Server version is invalid.", e);
					postEvent(DISPLAY_ERROR_MESSAGE, e.getMessage());
					if (!_hasDisconnected)
						disconnect();
					throw e;
				} catch (CertificateException e) {
					// Some SSL error, no connect to SSL
					Log.e("ClientLayout", "There is an error with the server certificate.", e);
					postEvent(DISPLAY_ERROR_MESSAGE, "There is an error with the server certificate.");
					if (!_hasDisconnected)
						disconnect();
					throw e;
				} catch (SocketTimeoutException e2) {
					// Socket timeout error during login, try again.
					Log.e("ClientLayout", "Connection timed out", e2);
					sleepWhileConnecting();
					continue;
				} catch (Exception e3) {
					Log.e("ClientLayout", "Fatal connection error", e3);
					postEvent(DISPLAY_ERROR_MESSAGE, "Connection closed!\n\nPress back to try again.\n\n" + e3.getMessage());
					if (!_hasDisconnected)
						disconnect();
					break;
				}
			}
			return false;
		} finally {
			// Runs on every exit path, including the rethrown exceptions. This re-enables posting
			// and keeps a later connect from being rejected as overlapping.
			enablePosting(); // We always need to post again after a (re)connect.
			_isConnecting = false;
		}
	}
	
	/**
	 * Setting _hasDisconnected stops the connect loop and the heartbeat thread, and makes pending
	 * read and write callbacks return early.
	 */
	private void disconnect()
	{
		closeAndRemoveSocket();
		_hasDisconnected = true;
		Log.d("ClientLayout", "Disconnected");
	}
	
	private StopWatch _heartbeatStopwatch;
	private Thread _heartbeatThread;
	/**
	 * Every second, checks whether more whole minutes have passed than the configured interval. If
	 * so, it sends a ping and restarts the stopwatch. Example: with an interval of 5, a ping goes
	 * out once the sixth whole minute of quiet is reached, because the test is strictly greater.
	 * Form posts also restart the count, and the loop ends once _hasDisconnected is true.
	 */
	private void CreateHeartbeatThread()
	{
		_heartbeatThread = new Thread() {
			@Override
			public void run() {
				try {
				_heartbeatStopwatch = new StopWatch();
				_heartbeatStopwatch.start();
				while (!_hasDisconnected) // If the user has decided to disconnect.
				{
					long timePassedInMinutes = _heartbeatStopwatch.getTime(TimeUnit.MINUTES);
					// The interval is read on every pass, so a changed setting takes effect while
					// the thread is running.
					if (timePassedInMinutes > _connectionSettings.getHeartbeatInterval(DeviceSettingsConnection.DefaultHeartbeatInterval))
					{
						try
						{
							// A failed write is only logged, and the stopwatch is still restarted,
							// so the next ping comes after another full interval.
							if (_stream != null)
								_stream.write("<ping />");								
						} catch (Exception e2) {
							Log.e("ClientLayout", "Heartbeat could not be send to server", e2);
						}
						
						ResetHeartbeatStopwatch();						
					}
					sleep(1000);
				} 
				_heartbeatStopwatch.stop();
				_heartbeatStopwatch = null;
				} catch (InterruptedException e1) {
					Log.e("ClientLayout", "Heartbeat thread was interrupted", e1);
				}
			}
		};
		_heartbeatThread.start();
	}
	
	/**
	 * The null check is needed because the stopwatch only exists while a heartbeat thread runs.
	 * Reset followed by start restarts the count from zero.
	 */
	private void ResetHeartbeatStopwatch() {
		if (_heartbeatStopwatch != null)
		{
			if (_heartbeatStopwatch.isStarted())
				_heartbeatStopwatch.stop();
			
			_heartbeatStopwatch.reset();
			_heartbeatStopwatch.start();
		}
	}
	
	public void recycle()
	{
		_layout.recycle();
	}
	
	/**
	 * Runs on the handler's looper thread, and is where background events change the visible
	 * child. It returns true for every known code and false otherwise.
	 */
	@Override
	public boolean handleMessage(Message message) 
	{
		switch(message.what)
		{
		// A post was sent, so the heartbeat count restarts. After the login form was received, the
		// first post switches to the working view.
		case FORMPOST:
			ResetHeartbeatStopwatch();
			fireListener(FORMPOST, message.obj);
			if (_loginPostReceived) {
				displayWorking(null);
				_loginPostReceived = false;
			}
			return true;
		case SILENT_FORMPOST:
			fireListener(SILENT_FORMPOST, message.obj);
			return true;
		case AUTO_POST:
			// Fires the current screen's AutoPost event with the message text as the first
			// argument. onLoadScreenDone sets _screen before it schedules this message.
			_screen.FireEvent(message.obj != null ? message.obj.toString() : "", "AutoPost", "");
			return true;
		case PROCESS_UPDATE_MESSAGE:
			processUpdate((Document)message.obj);
			return true;
		case CONNECTED:
			fireListener(CONNECTED, _serverInfo);
			displayWorkingWithoutProgressIndicator(getContext().getString(R.string.loading));
			return true;
		case DISCONNECTED:
			fireListener(DISCONNECTED, message.obj);
			processExtraInformationServerDisconnected();
			return true;
		case DISPLAY_ERROR_MESSAGE:
			fireListener(DISPLAY_ERROR_MESSAGE, message.obj);
			displayErrorMessage(message.obj.toString());
			return true;
		// If the update manager reports an error, the old screen stays in place but the screen
		// view is still shown. Update data is processed 2000 ms later, once the screen is visible.
		case NEW_SCREEN:
			try
			{
				if (!_updateManager.hasError()) 
				{
					_layout.loadScreen(_serverInfo, (Document)message.obj);
				}
					
				if (super.getDisplayedChild() != NORMAL_VIEW)
					displayNormalView();

				processExtraInformationIfExist((Document)message.obj);
				if (AutoUpdateHelper.hasUpdateInformationToProcess((Document)message.obj))
				{
					// Process the update information delayed.
					postEvent(PROCESS_UPDATE_MESSAGE, message.obj, 2000);
				}
			}
			catch (Exception e)
			{
				fireListener(UNHANDLEDEXCEPTION, e);
				displayException(e);
			}

			return true;
		case CONNECTING:
			displayWorking(getContext().getString(R.string.connecting));
			fireListener(CONNECTING, null);
			return true;
		case RECONNECTING:
			displayWorking(getContext().getString(R.string.reconnecting));
			fireListener(RECONNECTING, null);
			return true;
		case UNHANDLEDEXCEPTION:
			fireListener(UNHANDLEDEXCEPTION, message.obj);
			displayException((Exception)message.obj);
			return true;
		}
		
		return false;
	}
	
	void fireListener(int eventCode, Object data)
	{
		if (_listener != null)
			_listener.onClientEvent(eventCode, data);
	}
	
	/**
	 * Does nothing when there is no stream. Setting the field to null lets later checks see that
	 * no connection exists.
	 */
	void closeAndRemoveSocket()
	{
		if (_stream != null)
		{
			_stream.close();
			_stream = null;
		}		
	}
		
	/**
	 * Sends the login document and reads one string reply. A reply without the ok marker
	 * disconnects without throwing. Exceptions are logged and rethrown so that connect can choose
	 * between retrying and stopping.
	 */
	void ProcessLoginInfo() throws Exception
	{
		try 
		{
			_stream.write(_loginInfo.toDocument());
			String response = _stream.readS();
			if (!response.contains("<ok />"))
			{
				Log.e("ClientLayout", "Connected to server but no server info provided. Not normal, disconnect");
				disconnect();				
			}
		} catch (Exception e2) {
			Log.e("ClientLayout", "Failed to ProcessLoginInfo", e2);
			throw e2;
		}		
	}
	
	/**
	 * Sends the terminal info carrying the last reconnection id and SSL policy errors, then reads
	 * the serverInformation element into _serverInfo. It then checks the version, acknowledges
	 * with ok, and stores the new reconnection id and the feature flags. A ProtocolException is
	 * turned into InvalidServerVersionException, so connect stops instead of retrying.
	 */
	void ProcessHandshake() throws Exception 
	{
		Element serverInformation = null;
		try 
		{
			_terminalInfo.setReconnectionId(_reconnectionId);
			_terminalInfo.setSslPolicyErrors(_stream.SslPolicyErrors);
			_stream.write(_terminalInfo.ToDocument());
			serverInformation = _stream.readD("serverInformation");
			_serverInfo = new ServerInfo(serverInformation);

			// if server version lower than 19.1.0. Then display error.
			if (_serverInfo.Version.compareTo(19, 1, 0, 0) > 0)
			{
				disconnect();
				throw new InvalidServerVersionException(
						"X2 Application Server v19.1.0 or later is required to run the Android client.\n\n" +
						"X2 server v" +
						_serverInfo.Version.Major + "." + _serverInfo.Version.MajorRevision + "." + _serverInfo.Version.Minor +
						" is not supported.");
			}

			// XEncryption.IsEnabled is a static field, so this setting affects the whole process,
			// not only this layout.
			XEncryption.IsEnabled = _serverInfo.SupportedFeatures.EncryptedFields;
			_stream.write("<ok />");
			// Stored after the ok is written. saveState persists it for the next handshake.
			_reconnectionId = _serverInfo.ReconnectionId;	
			_resourcemanager.IsResourceServerEnabled = _serverInfo.IsResourceServerEnabled;
		}
		catch (ProtocolException e)
		{
			Log.e("ClientLayout", "ProtocolException", e);
			disconnect();
			throw new InvalidServerVersionException(
					"X2 Application Server v19.1.0 or later is required to run the Android client.\n\n" +
					"An older sever version with incorrect protocol was detected.");
		} 
		catch (Exception e2) 
		{
			Log.e("ClientLayout", "Failed to ProcessHandshake", e2);
			throw e2;
		}		
	}
	
	/**
	 * Starts one asynchronous read of a server document. No further read is started from this
	 * callback; connect and the write callbacks call this method again after each post.
	 */
	void beginReadDocument()
	{
		_stream.beginReadD(new ReadDListener()
		{
			@Override
			public void onReadD(Document document, Exception exception) 
			{
				// Callbacks that arrive after a disconnect are ignored, so a closed socket does
				// not start a reconnect.
				if (_hasDisconnected)
					return;

				if (exception != null) 
				{
					// Connection failures lead to a reconnect. A read timeout also reconnects but
					// turns off reposting. A close by the server instead disconnects and keeps the
					// user in the login dialog. Any other exception goes to the error view.
					if ((exception instanceof IOException) || (exception instanceof SAXParseException) || (exception instanceof SocketException) || (exception instanceof ConnectionClosedByServerException))
					{
						if (exception instanceof SocketTimeoutException) 
						{
							Log.d("ClientLayout", "Connection timeout occurred.");
							_reconnectWithRepost = false;
						} 
						else if (exception instanceof ConnectionClosedByServerException) {
							Log.d("ClientLayout", "Server timeout made client to disconnect. Show login screen.");
							disconnect();  // Will not try to reconnect, just show login dialog.
							DisconnectAction action = new DisconnectAction(DisconnectAction.Action.StayInLoginDialog);
							DisplayShortMessageLongTime("Client was disconnected by the X2 Server.");
							postEvent(DISCONNECTED, action);
							return;
						} else {
							Log.d("ClientLayout", "beginReconnect requested by beginReadDocument");
						}
						beginReconnect(exception);
					} 
					else 
					{
						Log.e("ClientLayout", "Error while reading data", exception);
						postEvent(UNHANDLEDEXCEPTION, exception);
					}
				} 
				else if (document.getDocumentElement().getNodeName().equalsIgnoreCase("disconnected"))
				{
					// The document's msg attribute becomes the toast text, and two known messages
					// are shortened and keep the login dialog open. If the attribute is missing,
					// the lookup throws and the text stays "Disconnected".
					Log.d("ClientLayout", "Disconnected by the X2 Application Server");
					String errorMessage = "Disconnected";
					DisconnectAction action = null;
					try {
						errorMessage = document.getFirstChild().getAttributes().getNamedItem("msg").getNodeValue();
						if (errorMessage.contains("No connection could be made because the target machine actively refused it"))
						{
							errorMessage = "Could not connect to server";
							action = new DisconnectAction(DisconnectAction.Action.StayInLoginDialog);
						} else if (errorMessage.equals("Invalid UserName/Password [The username or password is incorrect.]")) {
							errorMessage = "Invalid username or password";
							action = new DisconnectAction(DisconnectAction.Action.StayInLoginDialog);
						}
					} catch (Exception e) {
						Log.d("ClientLayout", "Cannot get message from disconnected XML");
					}
					
					try 
					{
						disconnect();
					} catch (Exception e) {}
					
					if (errorMessage != null && !errorMessage.isEmpty())
						DisplayShortMessageLongTime(errorMessage);
				
					postEvent(DISCONNECTED, action);
				}
				else
				{
				    _loginPostReceived = isLoginPost(document);

					// After a reconnect, a document whose root matches the owner of _lastPost
					// makes that post be sent again instead of being shown. Posting is enabled
					// first, because onFormPost writes only when _allowPost is set.
					if (_hasReconnected && _reconnectWithRepost)
					{
						// We reconnected, if we had an active post then this post
						// tells us the result of our form post, only if the post response is for 
						// the same form the user posted though!
						_hasReconnected = false;
						
						if (_lastPost != null && DomHelper.CompareNodes(_lastPost.Owner, document.getDocumentElement()))
						{
							enablePosting();
							onFormPost(_lastPost);
							return;
						}
					}
					
					// Any other document becomes a new screen. When latency testing is enabled,
					// its delay runs here on the reading thread before the screen is posted.
					_reconnectWithRepost = true;
					stopLatencyTest();
					postEvent(NEW_SCREEN, document);					
				}
			}			
		});
	}

	/**
	 * Checks if the login post is to the username and password form.
	 * @param document the document from the post.
	 * @return true if username and password form, otherwise false.
	 */
	private boolean isLoginPost(Document document) {
		if (document == null) {
			return false;
		}

		// The form name is compared without regard to case. A missing n attribute defaults to
		// empty and gives false.
		Element formElement = DomHelper.getChildElementByName(document, "G2FORM");
		if (formElement != null) {
			String name = DomHelper.getStringAttribute(formElement, "n", "");
			if (name.equalsIgnoreCase("EnterUserPasswordState")) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}

	/**
	 * All three overloads only queue a message. Handling happens later on the handler's thread, so
	 * background callers never touch the views directly.
	 */
	void postEvent(int message)
	{
		_eventhandler.sendMessage(_eventhandler.obtainMessage(message, null));
	}

	/**
	 * Used with 2000 ms for update processing and 10 ms for auto post.
	 */
	void postEvent(int message, Object object, int delayMillis)
	{
		_eventhandler.sendMessageDelayed(_eventhandler.obtainMessage(message, object), delayMillis);
	}
	
	void postEvent(int message, Object object)
	{
		_eventhandler.sendMessage(_eventhandler.obtainMessage(message, object));
	}	
	
	/**
	 * Most recent form post, kept so that it can be resent after a reconnect.
	 */
	private FormPost _lastPost;
	
	/**
	 * Synchronized together with onInformationPost, so only one post at a time checks and clears
	 * _allowPost. An allowed post is remembered, blocks further posts, starts the latency timer,
	 * buffers new scans, is written asynchronously and then has its reply read. A refused post
	 * sets _barcodePostIgnored, so fireScannerEvent can queue the scan.
	 */
	@Override
	synchronized public void onFormPost(FormPost post) 
	{
		if (_hasDisconnected)
			return;
		
		Log.d("ClientLayout", "FormPost '" + (post.Source == null ? "" : post.Source) + "'");
		
		if (_allowPost)
		{
			_barcodePostIgnored = false; 
			_lastPost = post;
			disablePosting();
			startLatencyTest();
				
			Log.v("Barcode", "onFormPost: set _doBufferBarcodes = true");
			_doBufferBarcodes  = true; // _doBufferBarcodes = false happens when a screen arrives
			try
			{
				final String text = post.toString();
				Log.d("ClientLayout", "FormPost, sending to server:\n" + text);
				
				_stream.beginWrite(text, new BeginWriteListener()
				{
					@Override
					public void onException(Exception exception) 
					{
						if (_hasDisconnected)
							return;
						
						if ((exception instanceof IOException) || (exception instanceof SocketException))
						{
							Log.d("ClientLayout", "beginReconnect requested from beginWrite");
							beginReconnect(exception);
						} 
						else 
						{
							postEvent(UNHANDLEDEXCEPTION, exception);
						}
					}
					@Override
					public void onDone() 
					{					
						beginReadDocument();
					}
				});
		
				// FORMPOST is posted as soon as the write is queued, not when it completes.
				postEvent(FORMPOST);
			} 
			catch (Exception exception) 
			{
				if (!_hasDisconnected)
				{
					// _lastPost already holds this post, so the reconnect can resend it.
					_lastPost = post;
					Log.d("ClientLayout", "beginReconnect requested from onFormPost");
					beginReconnect(exception);
				}
			}			
		}
		else {
			_barcodePostIgnored = true;
			Log.d("Barcode", "Ignoring upcoming barcodes, use barcode buffer instead");
			DisplayShortMessageShortTime(R.string.WorkingPleaseWait);
			Log.d("ClientLayout", "Ignoring event '" + (post.Source == null ? "" : post.Source) + "' posting is currently disabled!");
		}
	}

	/**
	 * Uses the same gate and write path as onFormPost, but the document is not kept for resending
	 * and scans are not buffered. When no response is expected, posting is enabled again as soon
	 * as the write completes. Silent posts send SILENT_FORMPOST, which does not restart the
	 * heartbeat count.
	 */
	@Override
	synchronized public void onInformationPost(Document document, final boolean shallReadServerResponse, final boolean silent) 
	{
		if (_hasDisconnected)
			return;

		Log.d("ClientLayout", "InformationPost");

		if (_allowPost)
		{
			disablePosting();

			startLatencyTest();

			try
			{
				Log.d("ClientLayout", "Information post, sending to server:\n" + CleanLogMessage.CleanUpdateTokenEventFromTokenInformation(DomHelper.getStringFromDoc(document)));

				_stream.beginWrite(document, new BeginWriteListener()
				{
					@Override
					public void onException(Exception exception) 
					{
						if (_hasDisconnected)
							return;

						if ((exception instanceof IOException) || (exception instanceof SocketException))
						{
							Log.d("ClientLayout", "beginReconnect requested from beginWrite");
							beginReconnect(exception);
						} 
						else 
						{
							postEvent(UNHANDLEDEXCEPTION, exception);
						}
					}
					@Override
					public void onDone() 
					{
						if (shallReadServerResponse)
							beginReadDocument();
						else
							enablePosting();
					}
				});
				if(!silent)
				{
					postEvent(FORMPOST);
				}
				else
				{
					postEvent(SILENT_FORMPOST);
				}
			} 
			catch (Exception exception) 
			{
				if (!_hasDisconnected)
				{
					Log.d("ClientLayout", "beginReconnect requested from onInformationPost");
					beginReconnect(exception);
				}
			}
		} else {
			DisplayShortMessageShortTime(R.string.WorkingPleaseWait);
			Log.d("ClientLayout", "Ignoring event InformationPost, posting is currently disabled!");
		}
	}
	
	private IScreen _screen;
	
	/**
	 * Stores the screen, re-enables posting and ends start-up. If a scan is queued, one is fired
	 * at the new screen and no auto post follows. Otherwise an auto post is scheduled 10 ms later,
	 * unless the screen causes a post itself or is an update screen. Buffering is switched off in
	 * finally, even on exceptions.
	 */
	@Override
	public void onLoadScreenDone(IScreen screen) 
	{
		try
		{
			_screen = screen;
			enablePosting();
			_starting = false;

			Log.d("ClientLayout", "New screen '" + screen.getName() + "'");
			fireListener(NEW_SCREEN, screen);
			
			if (_barcodeBuffer.peek() != null) 
			{
				Log.v("Barcode", "onLoadScreenDone: Buffered barcode found, fires scanner event from buffer.");
				_screen.FireScannerEvent(_barcodeBuffer.poll());
				return;
			}
			
			if (screen.CausePost())
				return;
	
			if (AutoUpdateHelper.isAutoUpdateScreen(screen.getName()))
				return;
				
			postEvent(AUTO_POST, "AutoPost", 10);
		}
		finally 
		{
			Log.v("Barcode", "onLoadScreenDone: set _doBufferBarcodes = false");
			_doBufferBarcodes  = false;
		}
	}

	
	/**
	 * Each update-manager callback re-enables posting and then fires a named screen event of type
	 * "dubbleclick", so the screen can react to that update step.
	 */
	@Override
	public void onDownloadedFilesFinished() 
	{
		Log.d("ClientLayout", "Auto update. Finished downloading files.");
		enablePosting();		
		getHelper().FireScreenEvent("DownloadFinished", "dubbleclick", "");
	}

	@Override
	public void onStartedApkInstallation() 
	{		
		Log.d("ClientLayout", "Auto update. APK installation started.");
		enablePosting();		
		getHelper().FireScreenEvent("ApkInstallStarted", "dubbleclick", "");
	}

	@Override
	public void onInstallationFinished() 
	{		
		Log.d("ClientLayout", "Auto update. Installation finished.");
		enablePosting();		
		getHelper().FireScreenEvent("InstallFinished", "dubbleclick", "");
	}
	
	@Override
	public void onDownloadCancelled() 
	{
		Log.d("ClientLayout", "Auto update. Download was cancelled.");
		enablePosting();		
		getHelper().FireScreenEvent("DownloadCancelled", "dubbleclick", "");
	}
	
	@Override
	public void onUpdateError()
	{
		Log.e("ClientLayout", "Auto update. Failed!");
		enablePosting();		
		getHelper().FireScreenEvent("UpdateError", "dubbleclick", "");
	}

	/**
	 * Unlike the other update callbacks, this one shows the error view instead of firing a screen
	 * event.
	 */
	@Override
	public void onDisplayError(String errormessage)
	{
		Log.e("ClientLayout", "Display error message. The Error is: " + errormessage );
		displayErrorMessage(errormessage);
		enablePosting();
	}

	@Override
	public void onDoCheckForUpdate() 
	{
		Log.d("ClientLayout", "Auto update. Checking for update.");
		enablePosting();		
		getHelper().FireScreenEvent("DoCheckForUpdate", "dubbleclick", "");
	}

	/**
	 * Does not touch _allowPost. It only fires the named button's event with the external-device
	 * type.
	 */
	@Override
	public void onDoButtonDoubleClick(String buttonname)
	{
		Log.d("ClientLayout", "Doing external device double click to perform click on button " + buttonname );
		getHelper().FireScreenEvent(buttonname, "externaldevicedoubleclick", "");
	}

	/**
	 * Timestamp taken when a post is sent; stopLatencyTest measures elapsed time against it.
	 */
	private void startLatencyTest()
	{
		_latencyTimer = Calendar.getInstance().getTime();
	}

	/*
	 * Tests the latency of x2 responses by adding a configured wait time
	 * and logs (and optionally displays) the response time.
	 */
	private void stopLatencyTest()
	{
		if(_shallTestLatency)
		{
			try
			{
				String latencyMode = "unknown mode";
				String responseTimeString;

				// Additional mode always waits the configured time and reports the elapsed time
				// including that wait. Example: a 300 ms setting and a 120 ms reply report about
				// 420 ms.
				if(_isLatencyModeAdditional)
				{
					latencyMode = "Additional";
					try
					{
						Thread.sleep(_latencyTime);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}

					Date currentTime = Calendar.getInstance().getTime();
					long responseTime = currentTime.getTime() - _latencyTimer.getTime();
					responseTimeString = formatLatencyTime(responseTime);
				}
				else
				{
					// Total mode pads the response up to the configured time. With 300 ms and a
					// 120 ms reply it sleeps 180 ms and reports 300 ms. A reply slower than 300 ms
					// is reported as measured, with no wait.
					latencyMode = "Total";
					Date currentTime = Calendar.getInstance().getTime();
					long responseTime = currentTime.getTime() - _latencyTimer.getTime();
					responseTimeString = formatLatencyTime(responseTime);
					long remainingTime = _latencyTime - responseTime;
					if(remainingTime > 0)
					{
						try
						{
							Thread.sleep(remainingTime);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						responseTimeString = formatLatencyTime(_latencyTime);
					}
				}
				displayAndLogLatencyTime(responseTimeString, _shallDisplayLatencyResponseTime, latencyMode, _latencyTime, LatencyTimeFormat);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * The toast appears only when enabled. The log line is written in every case, with the format,
	 * the mode and the setting in milliseconds.
	 */
	private void displayAndLogLatencyTime(String latencyTime, boolean shallDisplayLatencyResponseTime, String latencyMode, long latencyTimeInMillis, String latencyTimeFormat)
	{
		if(shallDisplayLatencyResponseTime)
		{
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(() ->
			{
				DisplayShortMessageShortTime(String.format("Response time: %s", latencyTime));
			});
		}
		Log.i("Latency", String.format("Response time (%s): %s (%s latency setting value (ms): %s)", latencyTimeFormat, latencyTime, latencyMode, latencyTimeInMillis));
	}

	/**
	 * SimpleDateFormat treats the count as a time since the epoch in the default time zone and
	 * formats it with the mm:ss:SSS pattern.
	 */
	private String formatLatencyTime(long latencyTimeInMillis)
	{
		return  _latencyTimeFormatter.format(latencyTimeInMillis);
	}

	/**
	 * When posting is blocked, it polls every 10 ms for up to 201 checks, about two seconds. If
	 * posting never reopens it returns false, so the caller can try again later. An interrupt
	 * during a sleep is logged and polling continues; otherwise the token goes out as an
	 * information post.
	 */
	@Override
	public boolean onOpenIdUpdateToken(String token)
	{
		try
		{
			if(!_allowPost) // If _allowPost is currently false, another thread could be posting, so sleep for a while for it to be set to true again.
			{
				for (int i = 0; i <= 200; i++) // Try for two seconds, then quit because we could not post the refresh token this time.
				{
					try
					{
						Thread.sleep(10);
						if (_allowPost)
						{
							break;
						}
						else if (i==200)
						{
							Log.d("ClientLayout", "Posting refresh token not possible, another thread is posting. Will try again later.");
							return false;
						}
					}
					catch (InterruptedException e)
					{
						Log.e("ClientLayout", "Unexpected exception. The message is: " + e.getMessage());
					}
				}
			}

			Document updateTokenDoc = getUpdateTokenInfoPost(token);
			_layout.fireInformationEvent(updateTokenDoc, false, true);
			return true;
		}
		catch (ParserConfigurationException e)
		{
			Log.e("ClientLayout", "Unexpected exception. The message is: " + e.getMessage());
		}
		return true;
	}

	/**
	 * Builds an infoPost root with resendform set to false and lets the OpenID helper add the
	 * token content to it.
	 */
	private Document getUpdateTokenInfoPost(String token) throws ParserConfigurationException
	{
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = builderFactory.newDocumentBuilder();
		Document infoPostDoc = builder.newDocument();
		Element rootElement = infoPostDoc.createElement("infoPost");
		rootElement.setAttribute("resendform", "false");
		infoPostDoc.appendChild(rootElement);

		infoPostDoc = OpenIdHelper.getOpenIdDocument(infoPostDoc, rootElement, token);
		return infoPostDoc;
	}

	/**
	 * Also clears _disconnectOnNextBack, so after a post it again takes two back presses to
	 * disconnect.
	 */
	private void disablePosting()
	{
		_allowPost = false;
		_disconnectOnNextBack = false;
	}

	private void enablePosting()
	{
		_allowPost = true;
	}

	public ScreenLayout getLayout()
	{
		return _layout;
	}

	/**
	 * Only one listener is kept, and registering replaces the previous one. fireListener skips the
	 * call when none is set.
	 */
	public void registerListener(ClientLayoutListener listener)
	{
		_listener = listener;
	}
	
	public void unregisterListeners()
	{
		_listener = null;
	}
}
