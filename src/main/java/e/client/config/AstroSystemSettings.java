/*
 * Stores Astro systems as INI-style files in the same layout as the base class, with extra Astro
 * keys added to the CONNECTION section. createSystem writes a new "<name>.astro" file.
 * CreateSystemInfo and fetchSystem are overridden to parse AstroSystemInfo, so inherited methods
 * such as fetchAllSystems also return Astro objects. updateSystem returns early when nothing
 * changed; otherwise it rebuilds the content, deletes the old file and saves the new one at the
 * same path.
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

public class AstroSystemSettings extends ApplicationSystemSettings {
	
	/**
	 * The Astro keys live inside the CONNECTION section rather than in a section of their own.
	 */
	private static final String Property_astro_host = "AstroHost";
	private static final String Property_profile_key = "ProfileKey";
    private static final String Property_blsa_port = "BlsaPort";
	private static final String Property_aim_instance = "AimInstance";
	private static final String Property_sslAstro = "SSLAstro";
	private static final String Property_sslAcceptAnyCertificateAstro = "SSLAcceptAnyCertificateAstro";

    /**
     * Separate from the base class's private instance, and only assigned after the base
     * constructor has returned.
     */
    private SystemSettings mSystemSettings;
    
    public AstroSystemSettings(Context context, boolean createDefault) {
        // With createDefault set, the base constructor may seed the default system through the
        // base createSystem overload. That overload writes a ".awc" file, not an ".astro" one.
        super(context, createDefault);
        mSystemSettings = new SystemSettings(context);
    }

	/**
	 * The file name is info.Name plus ".astro", so "Lab" gives "<folder>/Lab.astro". The entry is
	 * saved with type Astro and its path is returned.
	 */
	public String createSystem( AstroSystemInfo info ) {

		String fileName = info.Name + ".astro";
		String filePath = mSystemSettings.getSettingsFolder() + File.separator + fileName;
		String content = createSystemFileContent(info);
		SystemSetting system = new SystemSetting( filePath, content, fileName, SystemType.Astro );
		mSystemSettings.saveSystemToFile(system);
		return system.getFilePath();
	}

    /**
     * Writes 12 CONNECTION lines and 5 OPENID lines, CRLF-separated, with no line break after the
     * last. A null field is written as the text "null", so a null ProfileKey produces
     * "ProfileKey=null", which is later read back as that text.
     */
    private String createSystemFileContent(AstroSystemInfo info) {
        return String.format("[%s]\r\n" +
                        "%s=%s\r\n" +
                        "%s=%s\r\n" +
                        "%s=%s\r\n" +
                        "%s=%s\r\n" +
						"%s=%s\r\n" +
                        "%s=%s\r\n" +
                        "%s=%s\r\n" +
                        "%s=%s\r\n" +
                        "%s=%s\r\n" +
                        "%s=%s\r\n" +
                        "%s=%s\r\n" +
						"%s=%s\r\n"+
						"[%s]\r\n" +
						"%s=%s\r\n" +
						"%s=%s\r\n" +
						"%s=%s\r\n" +
						"%s=%s\r\n" +
						"%s=%s",
                Section_connection,
                Property_system_name, info.Name,
                Property_server_name, info.Host,
                Property_port_number, info.Port,
                Property_ssl, info.SSL,
				Property_sslAcceptAnyCertificate, info.SSLAcceptAnyCertificate,
                Property_loginMode, info.LoginMode,
                Property_astro_host, info.AstroHost,
                Property_profile_key, info.ProfileKey,
                Property_blsa_port, info.BlsaPort,
                Property_aim_instance, info.AimInstance,
                Property_sslAstro, info.SSLAstro,
				Property_sslAcceptAnyCertificateAstro, info.getSSLAcceptAnyCertificateAstro(),
				Section_openid,
				Property_OpenIdClientId, info.OpenIdInfo.ClientId,
				Property_OpenIdDiscoveryUri, info.OpenIdInfo.DiscoveryUri,
				Property_OpenIdRedirectUri, info.OpenIdInfo.RedirectUri,
				Property_OpenIdEndSessionRedirectUri, info.OpenIdInfo.EndSessionRedirectUri,
				Property_OpenIdAuthorizationScope, info.OpenIdInfo.AuthorizationScope
        );
    }

    public void updateSystem( String filepath, AstroSystemInfo info )
    {
        // Resolves the SystemSetting for the path, then delegates to the overload below.
        SystemSetting sf = mSystemSettings.getSystem(filepath, null);
        updateSystem(sf, info);
    }

    public void updateSystem( SystemSetting sf, AstroSystemInfo info )
    {
        try
        {
            // File name can remain the same for now
			AstroSystemInfo orig = CreateSystemInfo(sf);
			// orig comes from the file with every string filled in (at least ""), so a null string
			// in info simply counts as a change. The early return skips all writing when every
			// field matches, including both certificate settings and the OpenId values; SystemType
			// is not compared.
			if (orig.Name.equals(info.Name) && orig.Host.equals(info.Host) && orig.Port == info.Port &&
					orig.SSL == info.SSL && orig.SSLAcceptAnyCertificate == info.SSLAcceptAnyCertificate &&
					orig.LoginMode == info.LoginMode && orig.AstroHost.equals(info.AstroHost) &&
					orig.ProfileKey.equals(info.ProfileKey) && orig.BlsaPort == info.BlsaPort &&
					orig.AimInstance.equals(info.AimInstance) && orig.SSLAstro == info.SSLAstro &&
					orig.getSSLAcceptAnyCertificateAstro() == info.getSSLAcceptAnyCertificateAstro() &&
					orig.OpenIdInfo.equals(info.OpenIdInfo)) {
				return;
			}

			// Builds the CONNECTION table and its ordered key list, with the Astro keys after the
			// base ones. setProperty rejects null, so a null string in info throws here and ends
			// in the catch block with the old file untouched.
			Map<String, Properties> iniFileMap = new HashMap<String, Properties>();
			List<String> PropertyList = new ArrayList<String>();
			Properties Props = new Properties();

			Props.setProperty(Property_system_name, info.Name);
			PropertyList.add(Property_system_name);

			Props.setProperty(Property_server_name, info.Host);
			PropertyList.add(Property_server_name);

			Props.setProperty(Property_port_number, String.valueOf(info.Port));
			PropertyList.add(Property_port_number);

			Props.setProperty(Property_ssl, String.valueOf(info.SSL));
			PropertyList.add(Property_ssl);

			Props.setProperty(Property_sslAcceptAnyCertificate, String.valueOf(info.SSLAcceptAnyCertificate));
			PropertyList.add(Property_sslAcceptAnyCertificate);

			Props.setProperty(Property_loginMode, info.LoginMode.toString());
			PropertyList.add(Property_loginMode);

			Props.setProperty(Property_astro_host, info.AstroHost);
			PropertyList.add(Property_astro_host);

			Props.setProperty(Property_profile_key, info.ProfileKey);
			PropertyList.add(Property_profile_key);

			Props.setProperty(Property_blsa_port, String.valueOf(info.BlsaPort));
			PropertyList.add(Property_blsa_port);

			Props.setProperty(Property_aim_instance, info.AimInstance);
			PropertyList.add(Property_aim_instance);

			Props.setProperty(Property_sslAstro, String.valueOf(info.SSLAstro));
			PropertyList.add(Property_sslAstro);

			Props.setProperty(Property_sslAcceptAnyCertificateAstro, String.valueOf(info.getSSLAcceptAnyCertificateAstro()));
			PropertyList.add(Property_sslAcceptAnyCertificateAstro);

			iniFileMap.put(Section_connection, Props);


			// The OPENID section is built the same way, in its own table and key list.
			Properties PropsOpenId = new Properties();
			List<String> PropertyListOpenId = new ArrayList<String>();
			PropsOpenId.setProperty(Property_OpenIdClientId, info.OpenIdInfo.ClientId);
			PropertyListOpenId.add(Property_OpenIdClientId);
			PropsOpenId.setProperty(Property_OpenIdDiscoveryUri, info.OpenIdInfo.DiscoveryUri);
			PropertyListOpenId.add(Property_OpenIdDiscoveryUri);
			PropsOpenId.setProperty(Property_OpenIdRedirectUri, info.OpenIdInfo.RedirectUri);
			PropertyListOpenId.add(Property_OpenIdRedirectUri);
			PropsOpenId.setProperty(Property_OpenIdEndSessionRedirectUri, info.OpenIdInfo.EndSessionRedirectUri);
			PropertyListOpenId.add(Property_OpenIdEndSessionRedirectUri);
			PropsOpenId.setProperty(Property_OpenIdAuthorizationScope, info.OpenIdInfo.AuthorizationScope);
			PropertyListOpenId.add(Property_OpenIdAuthorizationScope);
			iniFileMap.put(Section_openid, PropsOpenId);

			String filepath = sf.getFilePath();
			String filename = sf.getFileName();
			String fileContent = IniReader.getIniFileFormattedString(Section_connection, PropertyList, iniFileMap) + IniReader.getIniFileFormattedString(Section_openid, PropertyListOpenId, iniFileMap);

			// Deleting only after the content is complete means a failure above leaves the old
			// file in place. The rewrite keeps the same path and file name and takes
			// info.SystemType.
			deleteSystem( sf );

			sf = new SystemSetting(filepath, fileContent, filename, info.SystemType);

			mSystemSettings.saveSystemToFile(sf);

        }
        catch (Exception e)
        {
            // Failures are logged and shown as a Toast; the caller receives no return value or
            // exception.
            Log.e("X2 Astro","Failed to update system settings.",e);
            Toast.makeText(mCtx, mCtx.getString(R.string.error_saving_settings), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Narrows the return type to AstroSystemInfo. Paths must match exactly; the last matching file
     * wins, and null is returned when none matches.
     */
    @Override
    public AstroSystemInfo fetchSystem( String filepath )
	{
        AstroSystemInfo systemInfo = null;

        ArrayList<SystemSetting> files = mSystemSettings.getSystems(null);
        for( SystemSetting systemSetting : files ) {
            if (systemSetting.getFilePath().equals(filepath)) {
                systemInfo = CreateSystemInfo( systemSetting );
            }
        }

        return systemInfo;
	}
    
    /**
     * Replaces the base parser, so the inherited fetchAllSystems also yields AstroSystemInfo
     * objects, each with its source SystemSetting in Tag.
     */
    @Override
    protected AstroSystemInfo CreateSystemInfo(SystemSetting sf){
        AstroSystemInfo systemInfo = loadFromIniFile(sf.getFileContent());
        systemInfo.Tag = sf;
        systemInfo.SystemType = sf.getSystemType();
        return systemInfo;
    }

    /**
     * Defaults differ from the base parser: port falls back to 4502 instead of 0, and BlsaPort to
     * 58031. Unlike the base, LoginMode.valueOf is not guarded here, so unknown login mode text
     * throws IllegalArgumentException to the caller, just as a non-numeric number value throws
     * NumberFormatException.
     */
    private AstroSystemInfo loadFromIniFile(String content) {

        AstroSystemInfo systemInfo = new AstroSystemInfo();
        IniReader reader = new IniReader(content,null);

        systemInfo.Name = reader.getValue(Section_connection, Property_system_name, "");
        systemInfo.Host = reader.getValue(Section_connection, Property_server_name, "");
        systemInfo.Port = Integer.parseInt(reader.getValue(Section_connection, Property_port_number, "4502"));
        systemInfo.SSL = Boolean.parseBoolean(reader.getValue(Section_connection, Property_ssl, "false"));
		systemInfo.SSLAcceptAnyCertificate = Integer.parseInt(reader.getValue(Section_connection, Property_sslAcceptAnyCertificate, "0"));
        systemInfo.LoginMode = LoginMode.valueOf(reader.getValue(Section_connection, Property_loginMode, mCtx.getString(R.string.loginMode_user_password)));
        systemInfo.AstroHost = reader.getValue(Section_connection, Property_astro_host, "");
        systemInfo.ProfileKey = reader.getValue(Section_connection, Property_profile_key, "");
        systemInfo.BlsaPort = Integer.parseInt(reader.getValue(Section_connection, Property_blsa_port, "58031"));
        systemInfo.AimInstance = reader.getValue(Section_connection, Property_aim_instance, "");
        systemInfo.SSLAstro = Boolean.parseBoolean(reader.getValue(Section_connection, Property_sslAstro, "false"));
		// Goes through the setter, so a stored value above 1, such as "2", is read as 1.
		systemInfo.setSSLAcceptAnyCertificateAstro(Integer.parseInt(reader.getValue(Section_connection, Property_sslAcceptAnyCertificateAstro, "0")));

		systemInfo.OpenIdInfo.ClientId = reader.getValue(Section_openid, Property_OpenIdClientId, "");
		systemInfo.OpenIdInfo.DiscoveryUri = reader.getValue(Section_openid, Property_OpenIdDiscoveryUri, "");
		systemInfo.OpenIdInfo.RedirectUri = reader.getValue(Section_openid, Property_OpenIdRedirectUri, "");
		systemInfo.OpenIdInfo.EndSessionRedirectUri = reader.getValue(Section_openid, Property_OpenIdEndSessionRedirectUri, "");
		systemInfo.OpenIdInfo.AuthorizationScope = reader.getValue(Section_openid, Property_OpenIdAuthorizationScope, "");
        
        return systemInfo;
    }
}
