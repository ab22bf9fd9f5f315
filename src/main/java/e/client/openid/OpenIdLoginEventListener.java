/*
 * Callback interface that takes an access token and returns a boolean.
 */
package e.client.openid;

public interface OpenIdLoginEventListener {
	boolean onOpenIdUpdateToken(String accessToken);
}
