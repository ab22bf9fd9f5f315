package e.client.com;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import e.client.autoupdate.ApplicationFile;
import e.client.config.DeviceSettingsRegional;
import e.client.config.DeviceSettingsScannerValtaLor;
import e.client.config.TerminalSettings;
import e.client.util.Log;

import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TerminalInfo
{
  private static final String Tag = "TerminalInfo";
	private String _clientType = "IMLRT";
	private static final String Platform = "android";
  private static final String ControlLibraryVersion = "2";
	private String _reconnectionId = "reconnectionId";
	private String _sslPolicyErrors = "sslPolicyErrors";
	private String _name;
	private Context _context;
	private String _lastUser;
	private boolean _useDeviceName;
	private int _orientation;
	private String _autoUpdateProfile = "";
	private String _extraInformationImplementationName = "";
	private ArrayList<ApplicationFile> _applicationFiles;
	private List<String> _recentUsers;
	/**
	 * Being a TreeMap, its entries are written in key order, and each key becomes an XML element
	 * name under "additional".
	 */
	public TreeMap<String, String> AdditionalInfo;

	/**
	 * The name comes from the stored terminal name first. If the use-device-name flag is on and
	 * that name is blank, the global device name is used. If the name is still null or blank, it
	 * becomes the build serial, a hyphen and the Android ID.
	 */
	public TerminalInfo(Context applicationContext)
	{
		_context = applicationContext;
		AdditionalInfo = new TreeMap<String, String>();

		TerminalSettings terminalSettings = new TerminalSettings(_context);
		_name = terminalSettings.getTerminalName(null);
		_useDeviceName = terminalSettings.getTerminalUseDeviceName(false);

		if (_useDeviceName)
		{
			if (_name == null || _name.trim().isEmpty())
			{
				_name = Settings.Global.getString(applicationContext.getContentResolver(), Settings.Global.DEVICE_NAME);
			}
		}

		// This also catches the case where the device-name lookup returned null or whitespace.
		if (_name == null || _name.trim().isEmpty())
		{
			_name = Build.SERIAL + "-" + Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		DeviceSettingsScannerValtaLor scannerSettings = new DeviceSettingsScannerValtaLor(_context);
		// Both settings default to false, so the extra-information element is written only when
		// both are explicitly enabled.
		if (scannerSettings.getValtaLorScannerEnabled(false) && scannerSettings.getValtaLorShowExtraInformationEnabled(false))
		{
			_extraInformationImplementationName = DeviceSettingsScannerValtaLor.ValtaLorImplementationName;
		}

		Log.i(Tag, "Terminal Name: " + _name);
	}

  /**
   * Only the client type and the map are set here; the context, name and other fields keep their
   * defaults.
   */
  public TerminalInfo(String type)
  {
    _clientType = type;
    AdditionalInfo = new TreeMap<String, String>();
  }

	public void AddAdditionalInfo(String key, String value)
	{
		AdditionalInfo.put(key, value);
	}

	public Document ToDocument()
	{
		Document doc;
		try
		{
			SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
			String datePattern = sdf.toPattern();
			// expand a single-letter year to four digits
			if (datePattern != null && datePattern.length() > 1 && (datePattern.length() - datePattern.replace("y", "").length()) == 1) {
				// For example, "M/d/y" becomes "M/d/yyyy", while "dd.MM.yy" has two y's and stays
				// unchanged.
				datePattern = datePattern.replace("y", "yyyy");
			}

			SimpleDateFormat stf = (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.LONG, Locale.getDefault());
			String timePattern = stf.toPattern();
			String am = "";
			String pm = "";

			// In 12-hour mode "h:mm:ss a z" becomes "h:mm:ss tt" after the z is removed below,
			// with am/pm taken from the default locale symbols. In 24-hour mode "HH:mm:ss z"
			// becomes "HH:mm:ss". If the symbols are not exactly two strings, the 'a' stays and
			// am/pm are sent empty.
			if (!android.text.format.DateFormat.is24HourFormat(_context))
			{
				String[] amPmStrings = new SimpleDateFormat().getDateFormatSymbols().getAmPmStrings();
				if (amPmStrings != null && amPmStrings.length == 2)
				{
					am = amPmStrings[0];
					pm = amPmStrings[1];
					timePattern = timePattern.replace("a", "tt").trim();
				}
			}
			else
			{
				timePattern = timePattern.replace("a", "").trim();
			}
			// Removes every 'z' time-zone letter, so no zone appears in the sent pattern.
			timePattern = timePattern.replace("z", "").trim();

			char decimalChar;
			char groupSeparator;

			DeviceSettingsRegional regionalSettings = new DeviceSettingsRegional(_context);
			boolean overrideSeparators = regionalSettings.getOverrideDecimalAndGroupSeparator(false);
			String decimalSeparator = regionalSettings.getDecimalSeparator(null);
			String devicegroupSeparator = regionalSettings.getGroupSeparator(null);
			// With override on, only the first character of each configured separator is used. A
			// missing decimal separator falls back to '.', and a missing group separator falls
			// back to '\0'.
			if (overrideSeparators)
			{
				if (decimalSeparator != null && decimalSeparator.length() > 0)
				{
					decimalChar = decimalSeparator.charAt(0);
				}
				else
				{
					decimalChar = '.';
				}

				if (devicegroupSeparator != null && devicegroupSeparator.length() > 0)
				{
					groupSeparator = devicegroupSeparator.charAt(0);
				}
				else
				{
					// '\0' means "no group separator" and is written below as an empty groupChar
					// element.
					groupSeparator = '\0';
				}
			}
			else
			{
				// Without override, both separators come from the default locale's symbols.
				DecimalFormatSymbols symbols = new DecimalFormatSymbols();
				decimalChar = symbols.getDecimalSeparator();
				groupSeparator = symbols.getGroupingSeparator();
			}

			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			doc = docBuilder.newDocument();

			Element rootElement = doc.createElement("terminalinformation");
			doc.appendChild(rootElement);

			// staff elements
			AddChildEle(doc, rootElement, "type", _clientType);
			AddChildEle(doc, rootElement, "version", "23.1.10.0");
			AddChildEle(doc, rootElement, "platform", Platform);
			AddChildEle(doc, rootElement, "reconnectionId", _reconnectionId);
      AddChildEle(doc, rootElement, "sslPolicyErrors", _sslPolicyErrors);
      AddChildEle(doc, rootElement, "controlLibraryVersion", ControlLibraryVersion);
      AddChildEle(doc, rootElement, "name", _name);
			AddChildEle(doc, rootElement, "decimalChar", String.valueOf(decimalChar));
			AddChildEle(doc, rootElement, "groupChar", groupSeparator == '\0' ? "" : String.valueOf(groupSeparator));
			AddChildEle(doc, rootElement, "language", Locale.getDefault().toString());
			AddChildEle(doc, rootElement, "dateFormat", datePattern);
			AddChildEle(doc, rootElement, "timeFormat", timePattern);
			AddChildEle(doc, rootElement, "am", am);
			AddChildEle(doc, rootElement, "pm", pm);

			// optional
			AddOrientationElement(doc, rootElement);
			AddExtraInformationElement(doc, rootElement);

			if (_applicationFiles != null && _applicationFiles.size() > 0)
			{
				AddClientFiles(doc, rootElement);
			}

			if (_autoUpdateProfile != null && !_autoUpdateProfile.isEmpty())
			{
				AddChildEle(doc, rootElement, "autoUpdateProfile", _autoUpdateProfile);
			}

			if (_recentUsers != null && _recentUsers.size() > 0)
			{
				AddRecentUsers(doc, rootElement);
			}

			// Additional auch optional.
			Element additional = (Element) rootElement.appendChild(doc.createElement("additional"));
			for (String key : AdditionalInfo.keySet())
			{
				Element e = (Element) additional.appendChild(doc.createElement(key));
				// An invalid XML key makes createElement throw, and a null value throws on
				// toString; either way the outer catch returns null.
				e.setTextContent(AdditionalInfo.get(key).toString());
			}
		}
		catch (Exception ex)
		{
			Log.e(Tag, ex.toString());
			doc = null;
		}
		return doc;
	}

	/**
	 * Appends a child "terminalinformation" element holding only the orientation to the caller's
	 * root, and returns the same document, or null if that throws.
	 */
	public Document GetOrientationDocument(Document doc, Element rootElement)
	{
		Document docReturnValue = null;
		try
		{
			Element e = AddChildEle(doc, rootElement, "terminalinformation", null);
			AddOrientationElement(doc, e);

			docReturnValue = doc;
		}
		catch (Exception ex)
		{
		    Log.e(Tag, "Error in GetOrientationDocument(). Exception: " + ex.toString());
		    docReturnValue = null;
		}
		return docReturnValue;
	}

	///////////////////////////////// elements /////////////////////////////////

	private void AddOrientationElement(Document doc, Element rootElement)
	{
		try
        {
            // Any other value, including 0 when setOrientation was never called, writes no
            // orientation element.
            if (_orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                AddChildEle(doc, rootElement, "orientation", "portrait");
            }
            else if (_orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                AddChildEle(doc, rootElement, "orientation", "landscape");
            }
        }
        catch (Exception ex)
        {
            Log.e(Tag, "Error in AddOrientationElement(). Exception: " + ex.toString());
        }
	}

	private void AddExtraInformationElement(Document doc, Element rootElement)
	{
		try
		{
			// Set only when the ValtaLor scanner and its extra-information option were both on at
			// construction.
			if(!_extraInformationImplementationName.isEmpty())
			{
				AddChildEle(doc, rootElement, "extraInfoImplementation", _extraInformationImplementationName);
			}
		}
		catch(Exception ex)
		{
            Log.e(Tag, "Error in AddExtraInformationElement(). Exception: " + ex.toString());
        }
	}

	private void AddClientFiles(Document doc, Element rootElement)
	{
		try
		{
			Element e = AddChildEle(doc, rootElement, "clientFiles", null);

			for (ApplicationFile file : _applicationFiles)
			{
				Element elemClientFile = AddChildEle(doc, e, "clientFile", null);
				// Each file becomes an empty clientFile element carrying its name and hash as
				// attributes.
				elemClientFile.setAttribute("fileName", file.getFileName());
				elemClientFile.setAttribute("hash", file.getHash());
			}
		}
		catch (Exception ex)
		{
            Log.e(Tag, "Error in AddClientFiles(). Exception: " + ex.toString());
        }
	}

	private void AddRecentUsers(Document doc, Element rootElement)
	{
		try
		{
			Element e = AddChildEle(doc, rootElement, "recentUsers", null);
			// The last user comes from setLastUser and is independent of the recent-users list.
			e.setAttribute("lastUserName", _lastUser);

			for (String recentUser : _recentUsers)
			{
				Element elem = AddChildEle(doc, e, "recentUser", null);
				elem.setAttribute("userName", recentUser);
			}
		}
		catch (Exception ex)
		{
			Log.e(Tag, "Error in AddRecentUsers(). Exception: " + ex.toString());
		}
	}

	///////////////////////////////// other methods /////////////////////////////////

	Element AddChildEle(Document doc, Element parent, String name, String value)
	{
		Element child = doc.createElement(name);

		if (value != null && !value.isEmpty())
		{
			child.setTextContent(value);
		}
		parent.appendChild(child);
		return child;
	}

	////////////////// Getter and Setter //////////////////

	public ArrayList<ApplicationFile> getApplicationFiles()
	{
		return _applicationFiles;
	}

	public String getAutoUpdateProfile()
	{
		return _autoUpdateProfile;
	}

	public String getLastUser()
	{
		return _lastUser;
	}

	public int getOrientation()
	{
		return _orientation;
	}

	public List<String> getRecentUsers()
	{
		return _recentUsers;
	}

	public String getReconnectionId()
	{
		return _reconnectionId;
	}

  public String getSslPolicyErrors() {
    return _sslPolicyErrors;
  }

	public void setApplicationFiles(ArrayList<ApplicationFile> applicationFiles)
	{
		_applicationFiles = applicationFiles;
	}

	public void setAutoUpdateProfile(String autoUpdateProfile)
	{
		_autoUpdateProfile = autoUpdateProfile;
	}

	public void setLastUser(String lastUser)
	{
		_lastUser = lastUser;
	}

	public void setOrientation(int orientation)
	{
		_orientation = orientation;
	}

	public void setRecentUsers(List<String> recentUsers)
	{
		_recentUsers = recentUsers;
	}

	public void setReconnectionId(String reconnectionId)
	{
		_reconnectionId = reconnectionId;
	}

  public void setSslPolicyErrors(String sslPolicyErrors) {
    _sslPolicyErrors = sslPolicyErrors;
  }

}
