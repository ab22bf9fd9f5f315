/*
 * Parses one system's OpenID JSON into a client id, a scope, redirect URIs, and either a discovery
 * URI or explicit endpoints, checking each required value as it goes. Parsing happens in the
 * constructor. A failure is kept as a message rather than thrown, so callers check isValid or
 * getConfigurationError before trusting the getters. A SHA-256 hash of the raw JSON is stored in
 * shared preferences by acceptConfiguration. This lets hasConfigurationChanged tell whether a JSON
 * differs from the one last accepted.
 */
package e.client.openid;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.connectivity.ConnectionBuilder;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The OpenID set-up of one system, read from the JSON that Import.createOpenIdAuthConfigString
 * makes of auth_config_string_format_template. Keys: client_id (empty: dynamic registration),
 * authorization_scope, redirect_uri, end_session_redirect_uri, and discovery_uri (the discovery
 * document's URL, or the issuer it is found under), or when that is
 * empty authorization_endpoint_uri, token_endpoint_uri, end_session_endpoint and (without a client
 * id) registration_endpoint_uri.
 */
public class Configuration {
	private static final String PrefsName = "openid_config";
	private static final String KeyLastHash = "lastHash";

	private final SharedPreferences _prefs;
	private final String _configHash;
	private JSONObject _configJson;
	private String _configError;

	private String _clientId;
	private String _scope;
	private Uri _redirectUri;
	private Uri _endSessionRedirectUri;
	private Uri _discoveryUri;
	private Uri _authEndpointUri;
	private Uri _tokenEndpointUri;
	private Uri _registrationEndpointUri;
	private Uri _endSessionEndpoint;

	/**
	 * A new configuration for each call, as every system has its own JSON.
	 */
	public static Configuration getInstance(Context context, String json) {
		return new Configuration(context, json);
	}

	private Configuration(Context context, String json) {
		_prefs = context.getApplicationContext().getSharedPreferences(PrefsName, Context.MODE_PRIVATE);
		// The hash is taken from the raw text before parsing. Invalid JSON still gets a hash, and
		// any textual difference counts as a change, even in whitespace or key order. A null json
		// throws here.
		_configHash = hash(json);
		try {
			readConfiguration(json);
		} catch (InvalidConfigurationException ex) {
			_configError = ex.getMessage();
		}
	}

	public boolean isValid() {
		return _configError == null;
	}

	public String getConfigurationError() {
		return _configError;
	}

	/**
	 * Whether the JSON differs from the one last accepted.
	 */
	public boolean hasConfigurationChanged() {
		// Before anything is accepted the stored hash is null, so the first configuration always
		// counts as changed.
		return !_configHash.equals(_prefs.getString(KeyLastHash, null));
	}

	public void acceptConfiguration() {
		_prefs.edit().putString(KeyLastHash, _configHash).apply();
	}

	public String getClientId() {
		return _clientId;
	}

	public String getScope() {
		return _scope;
	}

	public Uri getRedirectUri() {
		return _redirectUri;
	}

	public Uri getEndSessionRedirectUri() {
		return _endSessionRedirectUri;
	}

	public Uri getDiscoveryUri() {
		return _discoveryUri;
	}

	public Uri getAuthEndpointUri() {
		return _authEndpointUri;
	}

	public Uri getTokenEndpointUri() {
		return _tokenEndpointUri;
	}

	public Uri getRegistrationEndpointUri() {
		return _registrationEndpointUri;
	}

	public Uri getEndSessionEndpoint() {
		return _endSessionEndpoint;
	}

	public ConnectionBuilder getConnectionBuilder() {
		return DefaultConnectionBuilder.INSTANCE;
	}

	private void readConfiguration(String json) throws InvalidConfigurationException {
		try {
			_configJson = new JSONObject(json);
		} catch (JSONException ex) {
			throw new InvalidConfigurationException("Unable to parse configuration: " + ex.getMessage());
		}

		// Values are read in this order, and the first missing or malformed one ends parsing. Only
		// that error is reported, and the fields after it stay null.
		_clientId = getConfigString("client_id");
		_scope = getRequiredConfigString("authorization_scope");
		_redirectUri = getRequiredConfigUri("redirect_uri");
		_endSessionRedirectUri = getRequiredConfigUri("end_session_redirect_uri");

		// Without a discovery_uri the endpoints must be given one by one. The registration
		// endpoint is required only when client_id is blank.
		if (getConfigString("discovery_uri") == null) {
			_authEndpointUri = getRequiredConfigWebUri("authorization_endpoint_uri");
			_tokenEndpointUri = getRequiredConfigWebUri("token_endpoint_uri");
			_endSessionEndpoint = getRequiredConfigWebUri("end_session_endpoint");
			if (_clientId == null) {
				_registrationEndpointUri = getRequiredConfigWebUri("registration_endpoint_uri");
			}
		} else {
			_discoveryUri = getRequiredConfigWebUri("discovery_uri");
			// An imported Authority is the issuer: its discovery document is at the well-known path.
			if (!AuthorizationServiceConfiguration.OPENID_CONFIGURATION_RESOURCE.equals(_discoveryUri.getLastPathSegment())) {
				// For example, an issuer whose path ends in realms/demo becomes
				// realms/demo/.well-known/openid-configuration. A URI already ending in
				// openid-configuration is kept as it is.
				_discoveryUri = _discoveryUri.buildUpon().appendPath(AuthorizationServiceConfiguration.WELL_KNOWN_PATH)
						.appendPath(AuthorizationServiceConfiguration.OPENID_CONFIGURATION_RESOURCE).build();
			}
		}
	}

	/**
	 * Null when the value is missing or blank.
	 */
	private String getConfigString(String propName) {
		// optString returns an empty string for a missing key, and trim turns an all-space value
		// into an empty one, so both end as null.
		String value = _configJson.optString(propName).trim();
		return TextUtils.isEmpty(value) ? null : value;
	}

	private String getRequiredConfigString(String propName) throws InvalidConfigurationException {
		String value = getConfigString(propName);
		if (value == null) {
			throw new InvalidConfigurationException(propName + " is required but not specified in the configuration");
		}
		return value;
	}

	private Uri getRequiredConfigUri(String propName) throws InvalidConfigurationException {
		Uri uri = Uri.parse(getRequiredConfigString(propName));
		// For example, myapp:/callback passes. urn:x is opaque and /callback has no scheme, so
		// both fail.
		if (!uri.isHierarchical() || !uri.isAbsolute()) {
			throw new InvalidConfigurationException(propName + " must be hierarchical and absolute");
		}
		return uri;
	}

	private Uri getRequiredConfigWebUri(String propName) throws InvalidConfigurationException {
		Uri uri = getRequiredConfigUri(propName);
		// Builds on the check above, so a web URI must also be absolute and hierarchical.
		if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
			throw new InvalidConfigurationException(propName + " must have an http or https scheme");
		}
		return uri;
	}

	private static String hash(String json) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
			// NO_WRAP keeps the Base64 text on one line, so stored and new hashes compare as plain
			// strings.
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException ex) {
			// Every Java platform must provide SHA-256, so this is not expected to be reached.
			throw new IllegalStateException(ex);
		}
	}

	private static final class InvalidConfigurationException extends Exception {
		InvalidConfigurationException(String reason) {
			super(reason);
		}
	}
}
