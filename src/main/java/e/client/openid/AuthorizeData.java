/*
 * Holds an identity token and an access token as a pair, set only in the constructor and read back
 * through getters.
 */
package e.client.openid;

public class AuthorizeData {
	private String identityToken;
	private String accessToken;

	public AuthorizeData(String identityToken, String accessToken) {
		this.identityToken = identityToken;
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getIdentityToken() {
		return identityToken;
	}
}
