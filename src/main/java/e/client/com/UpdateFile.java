/*
 * Holds one update file's name, base URL and action from the update information. The name also
 * decides whether the file is the client APK.
 */
package e.client.com;

import e.client.common.AutoUpdateActionType;

public class UpdateFile
{
	private String _fileName;
	private String _baseUrl;
	private AutoUpdateActionType _actionType;


	public UpdateFile(String fileName, String baseUrl, AutoUpdateActionType actionType)
	{
		_fileName = fileName;
		_baseUrl = baseUrl;
		_actionType = actionType;
	}

	/**
	 * A case-insensitive suffix match, so "/dl/X2Client.APK" counts as the APK.
	 */
	public boolean isApkFile()
	{
		return _fileName.toUpperCase().endsWith("x2client.apk".toUpperCase());
	}

	public AutoUpdateActionType getActionType()
	{
		return _actionType;
	}

	public String getBaseUrl()
	{
		return _baseUrl;
	}

	public String getFileName()
	{
		return _fileName;
	}

}
