/*
 * Serializable holder for five OpenID-related strings of one system, compared by value across all
 * five.
 */
package e.client.config;

import java.io.Serializable;

public class OpenIdInfo implements Serializable
{
	public String ClientId;
	public String DiscoveryUri;
	public String RedirectUri;
	public String EndSessionRedirectUri;
	public String AuthorizationScope;

	/**
	 * Empty strings rather than nulls, so equals can call String.equals on every field of a
	 * default-built instance.
	 */
	public OpenIdInfo()
	{
		ClientId = "";
		DiscoveryUri = "";
		RedirectUri = "";
		EndSessionRedirectUri = "";
		AuthorizationScope = "";
	}

	public OpenIdInfo(String clientId, String discoveryUri, String redirectUri, String endSessionRedirectUri, String authorizationScope)
	{
		ClientId = clientId;
		DiscoveryUri = discoveryUri;
		RedirectUri = redirectUri;
		EndSessionRedirectUri = endSessionRedirectUri;
		AuthorizationScope = authorizationScope;
	}

	/**
	 * Equal only for the exact same class with all five strings equal; the first differing field
	 * returns false.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		OpenIdInfo that = (OpenIdInfo) o;

		if (!ClientId.equals(that.ClientId)) return false;
		if (!DiscoveryUri.equals(that.DiscoveryUri)) return false;
		if (!RedirectUri.equals(that.RedirectUri)) return false;
		if (!EndSessionRedirectUri.equals(that.EndSessionRedirectUri)) return false;
		return AuthorizationScope.equals(that.AuthorizationScope);
	}
}
