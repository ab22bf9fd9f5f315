/*
 * Serializable description of one configured system: connection endpoint, credentials, login mode
 * and OpenID settings, plus a free Tag object.
 */
package e.client.config;

import e.client.common.LoginMode;

import java.io.Serializable;

public class SystemInfo implements Serializable
{
	public static final String SYSTEM_INFO = "SystemInfo";

	public String Name;
	public String Host;
	public int Port;
	public boolean SSL;
	public int SSLAcceptAnyCertificate;
	public String User;
	public String Password;
	/**
	 * Typed Object, so serialization succeeds only when the tag is null or itself serializable.
	 */
	public Object Tag;
	public SystemType SystemType;
	public e.client.common.LoginMode LoginMode;
	public OpenIdInfo OpenIdInfo;

	/**
	 * Only OpenIdInfo is initialised; other fields keep Java defaults.
	 */
	public SystemInfo()
	{
		OpenIdInfo = new OpenIdInfo();
	}

	public SystemInfo(String name, String host, int port, boolean ssl, int sslAcceptAnyCertificate, String user, String password, Object tag,
			SystemType type, LoginMode loginMode, OpenIdInfo openIdInfo)
	{
		Name = name;
		Host = host;
		Port = port;
		SSL = ssl;
		SSLAcceptAnyCertificate = sslAcceptAnyCertificate;
		User = user;
		Password = password;
		Tag = tag;
		SystemType = type;
		OpenIdInfo = openIdInfo;
		LoginMode = loginMode;
	}
}
