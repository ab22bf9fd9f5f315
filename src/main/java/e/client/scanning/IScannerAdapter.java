package e.client.scanning;

import android.app.Activity;

/**
 * Interface to be implemented by IScannerAdapters (Honeywell, Intermec CN50, Motorola)
 */
public interface IScannerAdapter {

	// Register and unregister functions should be called by the app on the respective events
	// for that activity. (register on app start/resume, unregister on stop/pause)
	void register(Activity activity);
	void unregister(Activity activity);
	
	void setScannerEnabled(boolean enabled);
}
