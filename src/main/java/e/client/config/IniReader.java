/*
 * Parses INI-formatted text into a map from section name to Properties, reading an optional string
 * first and then an optional file through the same line parser. Parsing is stateful: parseLine
 * keeps the current section between calls, so lines must arrive in order. getValue looks values
 * up, and the static getIniFileFormattedString turns one section back into INI text with CRLF line
 * ends.
 */
package e.client.config;

import e.client.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class IniReader
{
	private static final String TAG = "IniReader";
	
	private transient String mCurrentSection;
	/**
	 * Carried between parseLine calls; key lines that come before the first section header are
	 * dropped because this is still null.
	 */
	private transient Properties mCurrentProperties;
	protected HashMap<String, Properties> mSections;
	
	public IniReader(String iniString, String iniFile)
	{
		mSections = new HashMap<String, Properties>();
		
		try
		{
			// The string is read before the file, and a repeated section header replaces the whole
			// earlier Properties for that name instead of merging into it.
			if(iniString != null)
			{
				readString(iniString);
			}
			if(iniFile != null)
			{
				readFile(iniFile);
			}
		}
		catch (IOException e)
		{
			// An IOException from either read is only logged; if it comes from the string, the
			// file is not read, and sections parsed so far are kept.
			Log.e(TAG, "Failed reading ini formatted settings.", e);
		}
	}
	
	protected void readString(String iniString) throws IOException
	{
		ByteArrayInputStream inputStream = new ByteArrayInputStream(iniString.getBytes());
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		read(reader);
		reader.close();
	}

	protected void readFile(String iniFile) throws IOException
	{
		BufferedReader reader = new BufferedReader(new FileReader(iniFile));
		read(reader);
		reader.close();
	}
	
	protected void read(BufferedReader reader) throws IOException
	{
		String line;
		while ((line = reader.readLine()) != null)
		{
			parseLine(line);
		}
	}
	
	protected void parseLine(String line)
	{
		String iniFormattedSection = "\\[.*\\]";
		String iniFormattedProperty = ".*=.*";
		line = line.trim();
		
		if (line.matches(iniFormattedSection)) // Section found in ini file.
		{
			mCurrentSection = line.replaceFirst("\\[(.*)\\]", "$1");
			mCurrentProperties = new Properties();
			mSections.put(mCurrentSection, mCurrentProperties);
		}
		else if (line.matches(iniFormattedProperty) && mCurrentProperties != null) // Property found in ini file and parent section.
		{
			// Splits at the first '=' and does not trim the parts: "a = b=c" gives name "a " and
			// value " b=c".
			int i = line.indexOf(61); 		// 61 = '='
			String name = line.substring(0, i);
			String value = line.substring(i + 1);
			mCurrentProperties.setProperty(name, value);
		}
	}
	
	public String getValue(String section, String key, String defaultValue)
	{
		Properties properties = mSections.get(section);
		if (properties == null)
		{
			return defaultValue;
		}
		return properties.getProperty(key, defaultValue);
	}
	
	public static String getIniFileFormattedString(String section, List<String> ordered_keys, Map<String, Properties> sections)
	{
		String settingsIniString = ""; 
		try
		{
			Properties properties = sections.get(section);
				
			// A missing section or a size mismatch ends in the catch, so the result is an empty
			// string rather than partial text.
			if (properties.size() != ordered_keys.size())
				throw new Exception(String.format("Number of properties in section [%s] does not match the size of its sort order list.", section));
				
			settingsIniString += String.format("[%s]\r\n", section);
			
			for (String key : ordered_keys) 
				settingsIniString += String.format("%s=%s\r\n", key, properties.getProperty(key));
		}
		catch (Exception e)
		{
			Log.e(TAG, "Failed to get ini file formatted string!", e);
		}

		return settingsIniString;
	}
}
