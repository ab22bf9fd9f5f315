package e.client;

import android.app.Application;

/**
 * The application object. It holds whether settings access was granted; the flag starts false
 * and lasts as long as the process.
 */
public class X2App extends Application {
	private boolean _hasSettingsAccess;

	public boolean getHasSettingsAccess() {
		return _hasSettingsAccess;
	}

	public void setHasSettingsAccess(boolean hasSettingsAccess) {
		_hasSettingsAccess = hasSettingsAccess;
	}
}
