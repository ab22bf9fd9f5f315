/*
 * Parses an update-information element into the Gen3 URL from the first UpdateServer element and
 * an UpdateFile for each File element. Callers can then ask whether the list contains the client
 * APK.
 */
package e.client.com;

import e.client.common.AutoUpdateActionType;
import e.client.util.Log;
import e.client.xml.DomHelper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UpdateInformation
{
	public static final String UpdateInformationElementName = "UpdateInformation";
	
    public String Gen3Url = "";
	private List<UpdateFile> _updateFiles;

	public UpdateInformation(Element xmlDocument)
	{
		try
		{
			// The list is created before any parsing, so getUpdateFiles and containsApkFile still
			// work on an empty or partial list after a parse failure.
			_updateFiles = new ArrayList<UpdateFile>();

			NodeList updateServerNodes = xmlDocument.getElementsByTagName("UpdateServer");
			if (xmlDocument != null)
			{
				Gen3Url = DomHelper.getStringAttribute(updateServerNodes.item(0), "Gen3Url", "");
			}

			NodeList nodeList = xmlDocument.getElementsByTagName("File");
			for (int i = 0; i < nodeList.getLength(); i++)
			{
				String name = DomHelper.getStringAttribute(nodeList.item(i), "name", "");
				String baseUrl = DomHelper.getStringAttribute(nodeList.item(i), "baseUrl", "");
				String actionType = DomHelper.getStringAttribute(nodeList.item(i), "action", "");
				// valueOf throws for an action that is not an AutoUpdateActionType constant,
				// including an empty one. The catch then logs it and keeps only the files added so
				// far.
				UpdateFile updateFile = new UpdateFile(name, baseUrl, AutoUpdateActionType.valueOf(actionType));
				_updateFiles.add(updateFile);
			}

		}
		catch (Exception ex)
		{
			Log.e("UpdateInformation", "Cannot parse UpdateInformation from server", ex);
		}
	}

	public boolean containsApkFile()
	{
		boolean result = false;
		for (UpdateFile file : _updateFiles)
		{
			if (file.isApkFile())
			{
				result = true;
				break;
			}
		}
		return result;
	}

	public List<UpdateFile> getUpdateFiles()
	{
		return _updateFiles;
	}

}
