package e.client.openid;

import android.content.Context;
import android.util.Base64;

import e.client.ImportSystemSettings.Import;
import e.client.R;
import e.client.config.SystemInfo;
import e.client.util.Log;
import e.client.util.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Static helpers for OpenID token handling. The refresh timing is held in static fields, so one
 * setting applies to every caller in the process.
 */
public final class OpenIdHelper {
	//Note: CheckTokenExpiryTimeIntervalMs and TimeLeftBeforeDoingTokenRefreshMs must be synchronized with each other. Short intervals should be used on short exp. times so that the interval is capable of containing these two action points.
	public static final int LongTimeLeftBeforeTokenRefreshMs = (60 * 1000) * 5;
	public final static long CheckTokenExpiryLongTimeIntervalMs = (60 * 1000) * 2;//Check refresh time at certain intervals
	public static final int ShortTimeLeftBeforeTokenRefreshMs = (60 * 1000) * 1;
	public final static long CheckTokenExpiryShortTimeIntervalMs = (60 * 1000) / 2;
	public static final int TimeLeftBeforeTokenRefreshWarningMs = (60 * 1000) * 1;
	
	public enum AuthorizationStatus { None, LoginOK, RefreshTokenIfNeeded, RefreshTokenNow, IsAuthorized  }
	public enum TokenStatus { AccessTokenIsValid, TimeToRefreshToken, LoginAgainToRenewToken, None }

	/**
	 * Changed only by setTokenRefreshTimerValues and read by decideOpenIdAuthenticationAction
	 * through the getter. Starts at the long profile: refresh 5 min before expiry, check every 2
	 * min.
	 */
	private static int _timeLeftBeforeDoingTokenRefreshMs = LongTimeLeftBeforeTokenRefreshMs;
	private static long _checkTokenExpiryTimeIntervalMs = CheckTokenExpiryLongTimeIntervalMs;
	
	public static Document getOpenIdDocument(Document document, Element root, 
			String accessToken) {
		Element openIdInfoRoot = addChildEle(document, root, "openidinformation", null);
		addUpdateTokenElement(document, openIdInfoRoot, accessToken);
		return document;
	}
	
	private static void addUpdateTokenElement(Document document, Element root, String accessToken) {
		try{
			addChildEle(document, root, "updatetoken", accessToken);

		}
		catch(Exception ex){
			Log.e("OpenIdHelper", "Error in addUpdateTokenElement(). Exception: " + ex.toString());
		}
	}
	
	private static Element addChildEle(Document document, Element parent, 
			String eleName, String eleValue) {
		Element newElement = document.createElement(eleName);
		// A null or empty value still appends the element, just without text content.
		if(eleValue != null && !eleValue.isEmpty())
			newElement.setTextContent(eleValue);
		parent.appendChild(newElement);
		return newElement;
	}
	
	//Ad hoc extraction of the email claim value from the jwt body.
	//Simple string splitting is used rather than more advanced processing
	//JWT: header.body.signature
	public static String getEmailFromJwt(String authorizationToken) throws JSONException {
		// The dot is escaped because split takes a regex. A token with no dot throws
		// ArrayIndexOutOfBoundsException, and a body that is not JSON throws JSONException.
		String[] jwtSplit = authorizationToken.split("\\."); 
		String jwtBodyEncodedString = jwtSplit[1];
		String jwtBodyDecodedString = new String (Base64.decode(jwtBodyEncodedString, Base64.DEFAULT));
		JSONObject jwtBodyJson = new JSONObject(jwtBodyDecodedString);
		// get throws JSONException when the claim is absent, so the null return is reached only
		// for an empty value.
		String email = jwtBodyJson.get("email").toString();
		if(email != null && !email.isEmpty())
			return email;
		return null;
	}
	
	//Find exp claim value in Jwt access token
	public static long getExpirationTimeFromJwt(String authorizationToken) throws JSONException {
		String[] jwtSplit = authorizationToken.split("\\."); 
		String jwtBodyEncodedString = jwtSplit[1];
		String jwtBodyDecodedString = new String (Base64.decode(jwtBodyEncodedString, Base64.DEFAULT));
		JSONObject jwtBodyJson = new JSONObject(jwtBodyDecodedString);
		String expiration = jwtBodyJson.get("exp").toString();
		if(expiration != null && !expiration.isEmpty())
			return Long.parseLong(expiration+"000"); //Expiration is a timestamp in seconds (Unix time). We want milliseconds, so add 3 zeroes.
		else return -1;
	}
	
	/**
	 * Gives "jwt;bearer", or the jwt alone when the bearer is null or empty.
	 */
	public static String buildAstroAuthorizationToken(String jwToken, String clientBearer) {
		String authorizationToken = jwToken;
		 
		if(clientBearer != null && !clientBearer.isEmpty()){
			authorizationToken = authorizationToken + ";" + clientBearer;
		}
		return authorizationToken;
	}
	
	/**
	 * Returns null on any failure, so callers must check before use.
	 */
	public static Configuration getOpenIdConfiguration(Context context, SystemInfo systemInfo)
	{
		//Use Import to create the auth config string
		try{
			String templateConfigString = Util.convertInputStreamToString(context.getResources().openRawResource(R.raw.auth_config_string_format_template));
			String authConfigString = Import.createOpenIdAuthConfigString(templateConfigString, systemInfo.OpenIdInfo.ClientId,
					systemInfo.OpenIdInfo.DiscoveryUri, systemInfo.OpenIdInfo.RedirectUri, systemInfo.OpenIdInfo.EndSessionRedirectUri,
					systemInfo.OpenIdInfo.AuthorizationScope);
			return Configuration.getInstance(context, authConfigString);
		}
		catch (Exception ex){
			Log.e("OpenIdHelper", "Failed reading config values or creating configuration!", ex);	
			ex.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * -1 marks an unknown refresh expiry and null an unknown access expiry. The refresh value is
	 * unboxed, so it must not be null. Returns the earlier known time, for example refresh 9000
	 * and access 5000 give 5000. Returns null when neither is known.
	 */
	public static Long getShortestTokenExpirationTime(Long refreshTokenExpiryMilliseconds, Long accessTokenExpiryMilliseconds){
		if(refreshTokenExpiryMilliseconds > -1 && accessTokenExpiryMilliseconds != null){
			if(refreshTokenExpiryMilliseconds < accessTokenExpiryMilliseconds)
				return refreshTokenExpiryMilliseconds;
			else return accessTokenExpiryMilliseconds;
		}
		else if(refreshTokenExpiryMilliseconds > -1){
			return refreshTokenExpiryMilliseconds;
		}
		else if(accessTokenExpiryMilliseconds != null){
			return accessTokenExpiryMilliseconds;
		}
		return null;
	}
	
	//if token not near expire, check every x minutes. if near expire, only the refresh is set.
	public static void setTokenRefreshTimerValues(Long tokenExpiryTimeMs) {
		// The value is compared directly with 5 minutes, and null throws on unboxing. Under 5
		// minutes the short profile applies, refresh 1 min before and check every 30 s, so a check
		// still falls inside the refresh window.
		if(tokenExpiryTimeMs >= LongTimeLeftBeforeTokenRefreshMs){//5m
			_timeLeftBeforeDoingTokenRefreshMs = LongTimeLeftBeforeTokenRefreshMs; //5m
			_checkTokenExpiryTimeIntervalMs = CheckTokenExpiryLongTimeIntervalMs; //2m
		}
		else if(tokenExpiryTimeMs < LongTimeLeftBeforeTokenRefreshMs){//5m
			//In practice set close to short Timer from token refresh to the real expiry
			_timeLeftBeforeDoingTokenRefreshMs = ShortTimeLeftBeforeTokenRefreshMs; //1m
			_checkTokenExpiryTimeIntervalMs = CheckTokenExpiryShortTimeIntervalMs; //30s
		} 
	}
	
	/**
	 * None without a token. Valid without a known access expiry. Otherwise the outcome is decided
	 * by the refresh point: shortest expiry minus the current lead time.
	 */
	public static TokenStatus decideOpenIdAuthenticationAction(String accessToken, Long accessTokenExpiryMilliseconds, Long refreshTokenExpiryMilliseconds, boolean bValidConnection){
		if(accessToken == null){
			return TokenStatus.None;
		}

		if(accessTokenExpiryMilliseconds == null) {
			if (accessToken != null) {
				return TokenStatus.AccessTokenIsValid;
			}
			else {
				return TokenStatus.LoginAgainToRenewToken;
			}
		}
		long currentTimeMillis = System.currentTimeMillis();
		
		long shortestExpiry = -1;
		// The access expiry is non-null here, so the result is never null and unboxes safely. A
		// null refresh expiry throws inside the call.
		shortestExpiry = getShortestTokenExpirationTime(refreshTokenExpiryMilliseconds, accessTokenExpiryMilliseconds);
		
		// For example, shortest expiry 1000000 with a 300000 lead puts the refresh point at
		// 700000. At or before that time the token counts as valid.
		long timeToRefreshAccessToken = shortestExpiry - OpenIdHelper.getTimeLeftBeforeDoingTokenRefreshMs();

		if(timeToRefreshAccessToken >= currentTimeMillis){
			return TokenStatus.AccessTokenIsValid;
		}
		else if(timeToRefreshAccessToken < currentTimeMillis && bValidConnection) //Expired, but validConnection tells us that access token will be refreshed if needed when accessed (ajax call).
		{
			//Getting here means that the client will do a refresh on the access token if needed, but never force it towards the end of the validity of the refresh token.
			return TokenStatus.TimeToRefreshToken;
		}
		else {//Something has gone wrong in the timing. Have to login again.
			return TokenStatus.LoginAgainToRenewToken;
		}
	}

	public static long getCheckTokenExpiryTimeIntervalMs() {
		return _checkTokenExpiryTimeIntervalMs;
	}

	public static long getTimeLeftBeforeDoingTokenRefreshMs() {
		return _timeLeftBeforeDoingTokenRefreshMs;
	}
}
