package e.client.openid;

import android.content.Context;
import android.content.SharedPreferences;

import e.client.util.Log;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.RegistrationResponse;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

/**
 * Keeps the one OpenID AuthState of the app in SharedPreferences, so the login screen and the
 * session share it: the session refreshes with the tokens the login stored.
 */
public class AuthStateManager {
	private static final String Tag = "AuthStateManager";
	private static final String StoreName = "AuthState";
	private static final String KeyState = "state";

	private static AuthStateManager _instance;

	private final SharedPreferences _prefs;
	private AuthState _current;

	/**
	 * With reload a new manager reads the stored state afresh; otherwise the last manager is
	 * reused. The stored state is kept either way.
	 */
	public static synchronized AuthStateManager getInstance(Context context, boolean reload) {
		if (reload || _instance == null) {
			_instance = new AuthStateManager(context.getApplicationContext());
		}
		return _instance;
	}

	private AuthStateManager(Context context) {
		_prefs = context.getSharedPreferences(StoreName, Context.MODE_PRIVATE);
	}

	/**
	 * Never null: an empty AuthState when nothing is stored.
	 */
	public synchronized AuthState getCurrent() {
		if (_current == null) {
			_current = readState();
		}
		return _current;
	}

	public synchronized AuthState replace(AuthState state) {
		_prefs.edit().putString(KeyState, state.jsonSerializeString()).apply();
		_current = state;
		return state;
	}

	public synchronized AuthState updateAfterAuthorization(AuthorizationResponse response, AuthorizationException ex) {
		AuthState current = getCurrent();
		current.update(response, ex);
		return replace(current);
	}

	public synchronized AuthState updateAfterTokenResponse(TokenResponse response, AuthorizationException ex) {
		AuthState current = getCurrent();
		current.update(response, ex);
		return replace(current);
	}

	/**
	 * A failed registration leaves the state as it is.
	 */
	public synchronized AuthState updateAfterRegistration(RegistrationResponse response, AuthorizationException ex) {
		AuthState current = getCurrent();
		if (ex != null) {
			return current;
		}
		current.update(response);
		return replace(current);
	}

	private AuthState readState() {
		String stored = _prefs.getString(KeyState, null);
		if (stored == null) {
			return new AuthState();
		}
		try {
			return AuthState.jsonDeserialize(stored);
		} catch (JSONException ex) {
			Log.w(Tag, "Failed to deserialize stored auth state - discarding", ex);
			return new AuthState();
		}
	}
}
