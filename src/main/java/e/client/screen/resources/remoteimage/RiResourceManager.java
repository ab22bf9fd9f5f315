/*
 * Serves bitmaps by URL from a process-wide cache, downloading and resizing missing ones on a
 * background task. requestResource answers from the cache at once or starts a DownloadImageTask.
 * That task's onPostExecute caches a non-null bitmap with putToStorage and then notifies the
 * listener, or reports failure when the bitmap is null.
 */
package e.client.screen.resources.remoteimage;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import e.client.com.ConnectionInfo;
import e.client.common.RiResourceLoadedCallback;
import e.client.openid.AuthorizeData;
import e.client.screen.RemoteImageUrlParser;
import e.client.util.Log;
import e.client.util.Util;

import java.util.TreeMap;

public class RiResourceManager {

	/**
	 * Static, so every instance shares one cache; keys are URLs, kept sorted as strings.
	 */
	private static TreeMap<String, Bitmap> _storage = new TreeMap<String, Bitmap>();
	private static final int MAX_STORAGE_ITEMS = 50;

	public boolean existsInStorage(String key) {
		return (!TextUtils.isEmpty(key) && _storage.containsKey(key));
	}

	public Bitmap getResourceFromStorage(String key) {
		return _storage.get(key);
	}

	public boolean requestResource(RiResourceLoadedCallback listener,
			String url, AuthorizeData certificate, ConnectionInfo host) {
		if (TextUtils.isEmpty(url)) {
			return false;

		} else {
			Log.d("RiResourceManager", "Resource requested: " + url);

			if (existsInStorage(url)) {
				listener.onResourceLoaded(_storage.get(url), url);
			} else {
				// The argument order must match the casts in doInBackground: URL, listener,
				// certificate, host.
				new DownloadImageTask().execute(url, listener, certificate, host);
			}
			// True means the request was accepted, not that the image is loaded; the listener may
			// be called later.
			return true;
		}
	}

	public void putToStorage(String url, Bitmap bitmap) {
		if (!existsInStorage(url)) {
			// At 50 entries the alphabetically first URL is evicted, not the oldest, so the map
			// never grows past MAX_STORAGE_ITEMS; a URL already cached is never replaced.
			if (_storage.size() == MAX_STORAGE_ITEMS) {
				_storage.remove(_storage.firstKey());
			}
			_storage.put(url, bitmap);
		}
	}

	private class DownloadImageTask extends AsyncTask<Object, Void, TaskResult> {

		@Override
		protected TaskResult doInBackground(Object... params) {
			String path = (String) params[0];
			RiResourceLoadedCallback listener = (RiResourceLoadedCallback) params[1];
			AuthorizeData certificate = (AuthorizeData) params[2];
			ConnectionInfo host = (ConnectionInfo) params[3];

			Bitmap bitmap = Util.ResizeImage(
					Util.downloadImage(path, certificate, host),
					RemoteImageUrlParser.GetWidth(path),
					RemoteImageUrlParser.GetHeight(path));

			return new TaskResult(bitmap, path, listener);
		}

		@Override
		protected void onPostExecute(TaskResult result) {
			if (result._bitmap != null){
				putToStorage(result._url, result._bitmap);
				result._listener.onResourceLoaded(result._bitmap, result._url);
			} else {
				result._listener.onResourceFailedToLoad(result._url);
			}
		}
	}

	private class TaskResult {
		public Bitmap _bitmap;
		public String _url;
		public RiResourceLoadedCallback _listener;

		public TaskResult(Bitmap bitmap, String url,
				RiResourceLoadedCallback listener) {
			_bitmap = bitmap;
			_url = url;
			_listener = listener;
		}
	}

}
