package e.client.screen.resources;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import e.client.com.ConnectionInfo;
import e.client.common.ResourceInfo;
import e.client.common.ResourceLoadedCallback;
import e.client.config.DatabaseManager;
import e.client.io.IOUtils;
import e.client.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Handles resource files. Resources can be either easy loading types (Eg:
 * android drawable) or slow loading types (Eg: files downloaded from the
 * server). To help hide those details "resource file" is presented as a
 * callback.
 * 
 */

public class ResourceManager implements Handler.Callback,
		android.content.DialogInterface.OnCancelListener {

	/**
	 * Message.what codes handled by handleMessage.
	 */
	final int DONE = 1;
	final int RESOURCE_LOADED = 2;
	final int RESOURCE_NOT_FOUND = 3;

	Context _context;

	// Database manager for locally stored resources
	DatabaseManager _database;

	// Handler for receiving resource loaded events
	Handler _eventhandler;
	volatile int _activityCount = 0;
	ResourceManagerListener _listener;

	ProgressDialog _progressdialog;

	/**
	 * One callback per resource name, so repeated requests for a name share a single load and all
	 * its receivers.
	 */
	TreeMap<String, ResourceCallback> _requests = new TreeMap<String, ResourceCallback>();
	TreeMap<String, ResourceInfo> _bufferedResources = new TreeMap<String, ResourceInfo>();
	ArrayList<FileTransferSession> _sessions = new ArrayList<FileTransferSession>();
	boolean _cancel = false;

	// Controls whether resources loaded from server are enabled
	public boolean IsResourceServerEnabled;

	// The DPI of the android device
	int _densityDpi = 0;

	ConnectionInfo _connectionInfo;
	File _cacheDir;

	/**
	 * Initiates
	 * 
	 * @param context
	 *            android activity context
	 * @param cacheDir
	 *            local storage directory. Will be used to store resources
	 *            downloaded from the server.
	 */
	public ResourceManager(Context context, File cacheDir) {
		_context = context;
		_database = new DatabaseManager(_context);
		_database.open();
		_densityDpi = _context.getResources().getDisplayMetrics().densityDpi;
		_cacheDir = cacheDir;

		_progressdialog = new ProgressDialog(context);
		_progressdialog.setMessage("Downloading resources");
		_progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The handler binds to the constructing thread's looper, so the listener and the
		// server-path receivers run there.
		_eventhandler = new Handler((Handler.Callback) this);

	}

	@Override
	protected void finalize() throws Throwable {
		_database.close();
		super.finalize();
	}

	/** Returns the number of resources being loading **/
	public int requestCount() {
		return _requests.size();
	}

	/** Remove all resources from the queue **/
	public void clearQue() {
		_requests.clear();
	}

	/**
	 * Resource will be fetched asynchronously.
	 * 
	 * @param receiver
	 *            callback function to notify when the process completed
	 * @param resourceName
	 *            resource name to fetch
	 * @return true if the request has any effect
	 */
	public boolean requestResource(ResourceLoadedCallback receiver,
			String resourceName) {
		// Null or blank names are rejected and nothing is queued.
		if (resourceName == null || resourceName.trim().length() == 0)
			return false;

		Log.d("ResourceManager", "Resource requested: " + resourceName);

		if (_requests.containsKey(resourceName)) {
			_requests.get(resourceName).Receiver.add(receiver);
		} else {
			ResourceCallback ri = new ResourceCallback();
			ri.Resource = new ResourceInfo();
			ri.Resource.Name = resourceName;
			ri.Receiver.add(receiver);

			// place it in the request que
			_requests.put(resourceName, ri);
		}
		return true;
	}

	/**
	 * Loads all queued resources. Loading from the resource server is
	 * currently disabled, so resources are decoded from the android
	 * drawables.
	 * 
	 * @param listener
	 *            callback object to be fired when the the loading completed for
	 *            all resources in the que
	 */
	public void beginLoadResources(ResourceManagerListener listener) {

		// loading resources from the server is disabled
		IsResourceServerEnabled = false;

		_listener = listener;

		// DONE is posted rather than called directly, so the listener always runs after this
		// method returns, even with an empty queue.
		if (_requests.size() == 0) {
			_eventhandler.sendEmptyMessage(DONE);
			return;
		}

		/******** LEGACY ***** LEGACY ***** LEGACY *****/
		/****** NO CACHE ***** NO CACHE ***** NO CACHE *****/
		if (IsResourceServerEnabled == false) {
			// Every receiver fires during this call, before DONE reaches the listener.
			loadLegacyResources();
			_eventhandler.sendEmptyMessage(DONE);
			return;
		}

		/******** NEW CACHE **** NEW CACHE**** NEW CACHE *****/
		// Load resources from the local buffer and cache first
		loadLocalResources();

		// Remaining resources are downloaded from the server
		if (_requests.size() > 0) {
			// One progress step per resource; handleMessage advances it on each RESOURCE_LOADED.
			_progressdialog.setMax(_requests.size());
			_progressdialog.setProgress(0);
			_progressdialog.setCancelable(true);
			_progressdialog.setCanceledOnTouchOutside(true);
			_progressdialog.setOnCancelListener(ResourceManager.this);

			_progressdialog.show();
			// Downloads run off the handler thread, and results come back as messages.
			new Thread() {
				@Override
				public void run() {
					loadServerResources();
				}
			}.start();

		} else {
			_requests.clear();
			_eventhandler.sendEmptyMessage(DONE);
		}
	}

	/**
	 * Map resource name and asset name.
	 * 
	 * @param resourceRawName
	 *            raw resource name
	 * @return asset name
	 */
	public String getResourceName(String resourceRawName) {
		// Lower-cases, drops dashes, spaces, ".bmp" and ".png", then prefixes. "My-Icon.png" gives
		// "extend__myicon", and "$Arrow, L" gives "extend__res_arrow_l". "$Arrow" gets size "m":
		// "extend__res_arrow_m".
		String name = resourceRawName.toLowerCase(Locale.ROOT).replace("-", "")
				.replace(" ", "").replace(".bmp", "").replace(".png", "");
		if (name.startsWith("$")) {
			String[] strings = name.split(",");
			String size = "m";
			if (strings.length > 1) {
				size = strings[1];
			}
			name = "extend__res_" + strings[0].substring(1) + "_" + size;
		} else {
			name = "extend__" + name;
		}
		return name;
	}

	/**
	 * Returns the drawable with the appropriate resource name.
	 * 
	 * @param resourceRawName
	 *            resource name
	 * @return the drawable, or null if none exists
	 */
	public BitmapDrawable getResource(String resourceRawName) {
		String name = getResourceName(resourceRawName);
		// getIdentifier returns 0 when no drawable has that name.
		int resId = _context.getResources().getIdentifier(name, "drawable",
				_context.getPackageName());

		if (resId == 0) {
			return null;
		}

		// The drawable must be a bitmap; other drawable types fail the cast.
		BitmapDrawable bd = ((BitmapDrawable) _context.getResources()
				.getDrawable(resId));

		// A drawable from Resources can carry a bitmap recycled elsewhere. Decoding afresh avoids
		// drawing a recycled bitmap.
		if (bd.getBitmap().isRecycled()) {
			Bitmap src = BitmapFactory.decodeResource(_context.getResources(),
					resId);
			bd = new BitmapDrawable(_context.getResources(), src);
		}

		return bd;
	}

	/******** NO CHACHE ***** NO CACHE ***** NO CACHE *****/
	private void loadLegacyResources() {
		for (String name : _requests.keySet()) {
			ResourceCallback callback = _requests.get(name);
			// Each callback gets a fresh ResourceInfo carrying the queued name.
			callback.Resource = new ResourceInfo();
			callback.Resource.Dpi = 130;
			callback.Resource.Name = name;

			// decode the resource from drawable
			try {
				String name2 = getResourceName(callback.Resource.Name);
				int resid = _context
						.getResources()
						.getIdentifier(name2, "drawable",
								_context.getPackageName());

				// A missing drawable still fires as a failed load, through finally.
				if (resid == 0) {
					callback.Resource.Exception = new FileNotFoundException(
							"No drawable file found for the resource: " + name2);
					continue;
				}
				InputStream stream = _context.getResources().openRawResource(
						resid);
				byte[] bits = IOUtils.readFile(stream);
				callback.Resource.Data = bits;
			} catch (Exception ex) {
				Log.e("ResourceManager", ex.getMessage(), ex);
				callback.Resource.Exception = ex;
			} finally {
				callback.fire();
			}
		}
		// The queue is emptied only after every callback has fired.
		_requests.clear();
	}

	/******** NEW CACHING ***** NEW CACHING ***** NEW CACHING *****/
	private void loadLocalResources() {

		ArrayList<String> toBeRemoved = new ArrayList<String>();

		for (String name : _requests.keySet()) {
			ResourceCallback rc = _requests.get(name);

			// Check if the resource exists in already buffered resources
			if (_bufferedResources.containsKey(name)) {
				rc.Resource = _bufferedResources.get(name);
				rc.fire();
				toBeRemoved.add(name);
				continue;
			}

			// Check if the resource has been stored locally
			ResourceInfo ri = _database.fetchResource(name);
			// Cached files are named after the resource, matching SaveFileToLocalStorage.
			File file = new File(_cacheDir, name);
			if (!name.equals("1") || ri == null || !file.exists()) {
				// should be fetched from server
				continue;
			}
			try {
				ri.Data = IOUtils.readFile(file);
			} catch (IOException e) {
				Log.e("ResourceManager", e.getMessage());
				// A read failure is still buffered and fired as a failed load, and later requests
				// for the name get the same result from the buffer.
				ri.Exception = e;
			}

			// set -> buffer
			_bufferedResources.put(name, ri);
			rc.Resource = ri;
			rc.fire();

			toBeRemoved.add(name);
			// -> no longer needs to load from server
		}

		for (String name : toBeRemoved) {
			_requests.remove(name);
		}
	}

	/** Fetches each resource on a separate thread **/
	private void loadServerResources() {
		for (String name : _requests.keySet()) {
			final ResourceCallback nextItem = _requests.get(name);

			// At most six downloads run at once. The loop polls every 10 ms, and an interrupt
			// starts the next download without waiting.
			while (_activityCount > 5) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					break;
				}
			}
			synchronized (this) {
				_activityCount++;
			}

			new Thread(new Runnable() {
				public void run() {
					loadServerResource(nextItem);
				}
			}).start();
		}

		// Waits for every download thread, then clears the queue and posts DONE.
		while (_activityCount > 0) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}

		_requests.clear();

		_eventhandler.sendEmptyMessage(DONE);
	}

	/** Download a single resource **/
	void loadServerResource(ResourceCallback item) {
		// download file from server
		FileTransferSession fts = new FileTransferSession(_context,
				_connectionInfo);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Registered so onCancel can reach the running session.
		synchronized (_sessions) {
			_sessions.add(fts);
		}
		try {
			if (fts.feth(item.Resource)) {
				// success and the data is set,
				// then store the data in persistent file
				SaveFileToLocalStorage(item.Resource);
			}
			// Posted on success and failure alike; fire picks the callback from Data and
			// Exception.
			_eventhandler.sendMessage(_eventhandler.obtainMessage(
					RESOURCE_LOADED, item));
		} finally {
			synchronized (_sessions) {
				_sessions.remove(fts);
			}
			try {
				baos.close();
			} catch (IOException e) {
			}
			// Decremented in finally so the throttle and the final wait release even when the
			// download throws.
			synchronized (this) {
				_activityCount--;
			}
		}
	}

	/***
	 * 
	 * Save file to local storage. So loading resources will not take time
	 * again.
	 * 
	 **/
	private void SaveFileToLocalStorage(ResourceInfo resource) {
		BufferedOutputStream outBuff = null;

		try {

			// The database record is written before the file. Any failure is only logged, so a
			// fetched resource still reaches its receivers.
			_database.createUpdateResource(resource);
			// Create a stream
			File filename = new File(_cacheDir, resource.Name);
			if (filename.exists())
				filename.delete();
			FileOutputStream testfile = new FileOutputStream(filename);
			outBuff = new BufferedOutputStream(testfile);
			// write the file
			outBuff.write(resource.Data);

		} catch (Exception ex) {
			Log.e("ResourceManager", ex.getMessage());
		} finally {
			if (outBuff != null) {
				try {
					outBuff.flush();
					outBuff.close();
				} catch (IOException e) {
					// Error while trying to close the outputstream!
				}
			}
		}

	}

	/** Handles resource loaded events **/
	public boolean handleMessage(Message msg) {
		// Dismissing is harmless when the dialog was never shown, as on the legacy and empty
		// paths.
		if (msg.what == DONE) {
			// Hide progress dialog
			_progressdialog.dismiss();

			// Notify caller
			_listener.onResourcesLoaded();
		} else if (msg.what == RESOURCE_LOADED) {

			_progressdialog.setProgress(_progressdialog.getProgress() + 1);
			// A throwing receiver stops the rest of that callback's receivers but is only logged,
			// so later messages still run.
			try {
				ResourceCallback rc = (ResourceCallback) msg.obj;
				rc.fire();
			} catch (Exception ex) {
				Log.e("ResourceManager", ex.toString());
			}
		}
		// Returning true marks every message as handled.
		return true;
	}

	/** Handles cancellation of the operation **/
	public void onCancel(DialogInterface dialog) {
		// Cancelled sessions report CancellationException, so their receivers get failure
		// callbacks and progress still advances.
		_cancel = true;
		synchronized (_sessions) {
			for (FileTransferSession session : _sessions)
				session.cancel();
			_sessions.clear();
		}
	}

	/***
	 * 
	 * Setting the server credentials
	 * 
	 * @param connectionInfo
	 */
	public void setServerCredentials(ConnectionInfo connectionInfo) {
		_connectionInfo = connectionInfo;
	}
}
