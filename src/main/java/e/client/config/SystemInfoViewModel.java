/*
 * SystemInfo with an extra display comment for list rows.
 */
package e.client.config;

import e.client.common.LoginMode;

public class SystemInfoViewModel extends SystemInfo
{
	public String Comment;

	/**
	 * Leaves Comment null; the base constructor still creates an empty OpenIdInfo.
	 */
	public SystemInfoViewModel()
	{

	}

	public SystemInfoViewModel(String name, String host, int port, boolean ssl, int sslAcceptAnyCertificate, String user, String password, Object tag,
			String comment, SystemType type, LoginMode loginMode, OpenIdInfo openIdInfo)
	{
		super(name, host, port, ssl, sslAcceptAnyCertificate, user, password, tag, type, loginMode, openIdInfo);

		Comment = comment;
	}
}
