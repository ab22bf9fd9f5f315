/*
 * Stores each system connection as an INI-style text file in the folder that SystemSettings
 * manages, and converts between those files and SystemInfo objects. createSystem formats a
 * CONNECTION section and an OPENID section into a file named after the system. fetchAllSystems and
 * fetchSystem read files back through CreateSystemInfo, which attaches the source SystemSetting as
 * Tag so delete and update calls can find the file again. updateSystem compares the parsed file
 * with the new values and, only when one differs, deletes the file and saves a rebuilt one under
 * the same path and name. Section and key names are protected static so the Astro subclass writes
 * the same layout.
 */
package e.client.config;

import android.content.Context;
import android.widget.Toast;

import e.client.R;
import e.client.common.LoginMode;
import e.client.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ApplicationSystemSettings
{
	private static final String TAG = "SysSettingsAdapter";
	
    /**
     * Used for string resources and for the error Toast shown when an update fails.
     */
    protected final Context mCtx;

    /**
     * These names are the keys as they appear in the files. Renaming one means files written
     * earlier no longer match it and are read with the defaults in loadFromIniFile.
     */
    protected static String Section_connection = "CONNECTION";
	protected static String Property_system_name = "SystemName";
	protected static String Property_server_name = "ServerName";
	protected static String Property_port_number = "PortNumber";
	protected static String Property_ssl = "SSL";
	protected static String Property_sslAcceptAnyCertificate = "SSLAcceptAnyCertificate";
	protected static String Property_loginMode = "LoginMode";

	protected static String Section_openid = "OPENID";
	protected static String Property_OpenIdClientId = "OpenIdClientId";
	protected static String Property_OpenIdDiscoveryUri = "OpenIdDiscoveryUri";
	protected static String Property_OpenIdRedirectUri = "OpenIdRedirectUri";
	protected static String Property_OpenIdEndSessionRedirectUri = "OpenIdEndSessionRedirectUri";
	protected static String Property_OpenIdAuthorizationScope = "OpenIdAuthorizationScope";

    // OS Helpers
    private SystemSettings mSystemSettings;
	
	public ApplicationSystemSettings(Context context, boolean createDefault)
	{
		mCtx = context;

        mSystemSettings = new SystemSettings(mCtx);

		// With createDefault set, a single Localhost entry is seeded only when getSystems returns
		// null or an empty list.
		if( createDefault ) {
			ArrayList<SystemSetting> list = mSystemSettings.getSystems(null);
			if( list == null || list.size() == 0 ) {
				createSystem( "Localhost", SystemType.Astro, "10.0.2.2", 4502, false, 0, LoginMode.UserPassword, new OpenIdInfo() );
			}
		}
	}

	/**
	 * Writes the file "<name>.awc" in the settings folder and returns its path; for example, name
	 * "Prod" gives "<folder>/Prod.awc". The type is kept on the SystemSetting only and is not
	 * written into the file content.
	 */
	public String createSystem( String name, SystemType type, String server, int port, boolean ssl, int sslAcceptAnyCertificate, LoginMode loginMode, OpenIdInfo openIdInfo )
	{
		String fileName = name + ".awc";
		String filePath = mSystemSettings.getSettingsFolder() + File.separator + fileName;
		String content = createSystemFileContent(name, server, port, ssl, sslAcceptAnyCertificate, loginMode, openIdInfo);
		SystemSetting system = new SystemSetting( filePath, content, fileName, type );
		mSystemSettings.saveSystemToFile(system);
		return system.getFilePath();
	}
    
    public boolean deleteSystem(SystemInfo system) 
    {
        // Expects Tag to hold the SystemSetting that CreateSystemInfo attached.
        SystemSetting sys = (SystemSetting)system.Tag;
        return mSystemSettings.deleteSystem(sys);
    }
    
    public boolean deleteSystem(SystemSetting system) 
    {
        return mSystemSettings.deleteSystem(system);
    }
    
    public boolean deleteSystem(String systemFilePath) 
    {
        return mSystemSettings.deleteSystem(systemFilePath);
    }

	public ArrayList<SystemInfo> fetchAllSystems()
	{
		// Returns an empty list, not null, when no system files are found.
		ArrayList<SystemInfo> appSystems = new ArrayList<SystemInfo>();
        ArrayList<SystemSetting> sysFiles = mSystemSettings.getSystems(null);
        
        if (sysFiles != null) {
            
    		for( SystemSetting sf : sysFiles ) {
    			SystemInfo systemInfo = CreateSystemInfo(sf);
    			appSystems.add( systemInfo );
    		}
        }
		return appSystems;
	}

    /**
     * The Astro subclass overrides this, so the fetchAllSystems it inherits produces
     * AstroSystemInfo objects. Tag keeps the source file so delete and update can locate it later.
     */
    protected SystemInfo CreateSystemInfo(SystemSetting sf){
        SystemInfo systemInfo = loadFromIniFile(sf.getFileContent());
        systemInfo.Tag = sf;
        systemInfo.SystemType = sf.getSystemType();
        return systemInfo;
    }

	/**
	 * Missing keys fall back to defaults: empty name and host, port 0, SSL false and
	 * SSLAcceptAnyCertificate 0. A non-numeric port or SSLAcceptAnyCertificate value throws
	 * NumberFormatException to the caller, since only LoginMode is guarded.
	 */
	private SystemInfo loadFromIniFile(String content)
	{
		SystemInfo systemInfo = new SystemInfo();
		IniReader reader = new IniReader(content,null);
		
		systemInfo.Name = reader.getValue(Section_connection, Property_system_name, "");
        systemInfo.Host = reader.getValue(Section_connection, Property_server_name, "");
        systemInfo.Port = Integer.parseInt(reader.getValue(Section_connection, Property_port_number, "0"));
        systemInfo.SSL = Boolean.parseBoolean(reader.getValue(Section_connection, Property_ssl, "false"));
        systemInfo.SSLAcceptAnyCertificate = Integer.parseInt(reader.getValue(Section_connection, Property_sslAcceptAnyCertificate, "0"));

		try {
			// valueOf needs the exact enum constant name. An unknown or malformed value falls back
			// to UserPassword and logs an error, so the rest of the parse still completes.
			systemInfo.LoginMode = LoginMode.valueOf(reader.getValue(Section_connection, Property_loginMode, mCtx.getString(R.string.loginMode_user_password)));
		} catch (Exception e) {
			Log.e("ApplicationSystemSettings", "LoginMode could not be parsed, changing loginMode to 'UserPassword'");
			systemInfo.LoginMode = LoginMode.UserPassword;
		}

		// OPENID values default to empty strings when the section or key is absent.
		systemInfo.OpenIdInfo.ClientId = reader.getValue(Section_openid, Property_OpenIdClientId, "");
		systemInfo.OpenIdInfo.DiscoveryUri = reader.getValue(Section_openid, Property_OpenIdDiscoveryUri, "");
		systemInfo.OpenIdInfo.RedirectUri = reader.getValue(Section_openid, Property_OpenIdRedirectUri, "");
		systemInfo.OpenIdInfo.EndSessionRedirectUri = reader.getValue(Section_openid, Property_OpenIdEndSessionRedirectUri, "");
		systemInfo.OpenIdInfo.AuthorizationScope = reader.getValue(Section_openid, Property_OpenIdAuthorizationScope, "");

		return systemInfo;
	}

	private String createSystemFileContent(String name, String server, int port, boolean ssl, int sslAcceptAnyCertificate, LoginMode loginMode, OpenIdInfo openIdInfo) {
		return String.format("[%s]\r\n" +
						"%s=%s\r\n" +
						"%s=%s\r\n" +
						"%s=%s\r\n" +
						"%s=%s\r\n" +
						"%s=%s\r\n" +
						"%s=%s\r\n" +
						"[%s]\r\n" +
						"%s=%s\r\n" +
						"%s=%s\r\n" +
						"%s=%s\r\n" +
						"%s=%s\r\n" +
						"%s=%s",
                Section_connection,
                Property_system_name, name,
                Property_server_name, server,
                Property_port_number, port,
                Property_ssl, ssl,
						Property_sslAcceptAnyCertificate, sslAcceptAnyCertificate,
                Property_loginMode, loginMode,
						Section_openid,
						Property_OpenIdClientId, openIdInfo.ClientId,
						Property_OpenIdDiscoveryUri, openIdInfo.DiscoveryUri,
						Property_OpenIdRedirectUri, openIdInfo.RedirectUri,
						Property_OpenIdEndSessionRedirectUri, openIdInfo.EndSessionRedirectUri,
						Property_OpenIdAuthorizationScope, openIdInfo.AuthorizationScope
        );
	}

    /**
     * Compares paths as exact strings. If several files share a path the last one wins, and null
     * is returned when none matches.
     */
    public SystemInfo fetchSystem(String filepath) {
        
        SystemInfo systemInfo = null;

        ArrayList<SystemSetting> files = mSystemSettings.getSystems(null);
        for( SystemSetting systemSetting : files ) {
            if (systemSetting.getFilePath().equals(filepath)) {
                systemInfo = CreateSystemInfo(systemSetting);
            }
        }

        return systemInfo;
    }

    public void updateSystem(String filepath, SystemType systemType, String name, String host, int port, boolean ssl, int sslAcceptAnyCertificate, LoginMode loginMode, OpenIdInfo openIdInfo)
    {
        // Looks up the SystemSetting for the path, then delegates to the overload below.
        SystemSetting sf = mSystemSettings.getSystem(filepath, null);
        updateSystem(sf, systemType, name, host, port, ssl, sslAcceptAnyCertificate, loginMode, openIdInfo);
    }

    public void updateSystem(SystemSetting sf, SystemType systemType, String name, String host, int port, boolean ssl, int sslAcceptAnyCertificate, LoginMode loginMode, OpenIdInfo openIdInfo)
    {
        try
        {
            // File name can remain the same for now
            SystemInfo orig = CreateSystemInfo(sf);
            // Nothing is written when every field, including the OpenId values, already equals the
            // stored one. systemType is not part of this check.
            if( !orig.Name.equals(name) || !orig.Host.equals(host) || orig.Port != port || orig.SSL != ssl || orig.SSLAcceptAnyCertificate != sslAcceptAnyCertificate || orig.LoginMode != loginMode || !orig.OpenIdInfo.equals(openIdInfo) )
            {
                // Each section gets a Properties table plus a key list, which is passed with it to
                // getIniFileFormattedString because Properties keeps no key order. setProperty
                // rejects null, so a null host or OpenId value throws here and ends in the catch
                // block.
                Map<String, Properties> iniFileMap = new HashMap<String, Properties>();
                List<String> PropertyList = new ArrayList<String>();
                Properties Props = new Properties();

                Props.setProperty(Property_system_name, name);
                PropertyList.add(Property_system_name);

                Props.setProperty(Property_server_name, host);
                PropertyList.add(Property_server_name);

                Props.setProperty(Property_port_number, String.valueOf(port));
                PropertyList.add(Property_port_number);

                Props.setProperty(Property_ssl, String.valueOf(ssl));
                PropertyList.add(Property_ssl);

	            Props.setProperty(Property_sslAcceptAnyCertificate, String.valueOf(sslAcceptAnyCertificate));
	            PropertyList.add(Property_sslAcceptAnyCertificate);

                Props.setProperty(Property_loginMode, loginMode.toString());
                PropertyList.add(Property_loginMode);

                iniFileMap.put(Section_connection, Props);


	            Properties PropsOpenId = new Properties();
	            List<String> PropertyListOpenId = new ArrayList<String>();
	            PropsOpenId.setProperty(Property_OpenIdClientId, openIdInfo.ClientId);
	            PropertyListOpenId.add(Property_OpenIdClientId);
	            PropsOpenId.setProperty(Property_OpenIdDiscoveryUri, openIdInfo.DiscoveryUri);
	            PropertyListOpenId.add(Property_OpenIdDiscoveryUri);
	            PropsOpenId.setProperty(Property_OpenIdRedirectUri, openIdInfo.RedirectUri);
	            PropertyListOpenId.add(Property_OpenIdRedirectUri);
	            PropsOpenId.setProperty(Property_OpenIdEndSessionRedirectUri, openIdInfo.EndSessionRedirectUri);
	            PropertyListOpenId.add(Property_OpenIdEndSessionRedirectUri);
	            PropsOpenId.setProperty(Property_OpenIdAuthorizationScope, openIdInfo.AuthorizationScope);
	            PropertyListOpenId.add(Property_OpenIdAuthorizationScope);
	            iniFileMap.put(Section_openid, PropsOpenId);

                String filepath = sf.getFilePath();
                String filename = sf.getFileName();
                String fileContent = IniReader.getIniFileFormattedString(Section_connection, PropertyList, iniFileMap) + IniReader.getIniFileFormattedString(Section_openid, PropertyListOpenId, iniFileMap);

                // The new content is fully built before the old file is deleted, so a failure
                // while building leaves the old file in place. The replacement keeps the same path
                // and file name but takes the given systemType.
                deleteSystem(sf);

                sf = new SystemSetting(filepath, fileContent, filename, systemType);

                mSystemSettings.saveSystemToFile(sf);
            }
        }
        catch (Exception e)
        {
        	// Any failure is logged and reported to the user with a Toast; nothing is returned to
        	// the caller.
        	Log.e(TAG, "Failed to update system settings.", e);
        	Toast.makeText(mCtx, mCtx.getString(R.string.error_saving_settings), Toast.LENGTH_LONG).show();
        }
    }
}
