package e.client.config;

import java.io.Serializable;

/**
 * One system settings file held in memory: its path, whole content, name and system type, fixed
 * after construction.
 */
public class SystemSetting implements Serializable
{
	private String _filePath; // file exact location
	private String _fileContent; // content of the file
	private String _fileName; // name of the file 
	private SystemType _systemType;// either Astro or Extend
	
	public SystemSetting(String filePath, String fileContent, String fileName, SystemType type)
	{
		_filePath = filePath;
		_fileContent = fileContent;
		_fileName = fileName;
		_systemType = type;
	}
	
	public String getFileContent()
	{
		return _fileContent;
	}
	
	public String getFileName()
	{
		return _fileName;
	}
	
	public String getFilePath()
	{
		return _filePath;
	}
	
	public SystemType getSystemType()
	{
		return _systemType;
	}
}
