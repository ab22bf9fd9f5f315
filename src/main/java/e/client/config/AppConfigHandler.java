/*
 * Turns the app's managed restrictions, read through Android's RestrictionsManager, into a stored
 * Astro system entry. haveAppConfig reports whether any restriction values are present.
 * applyAppConfig reads the connection keys and looks up the system whose Name equals
 * ConnectionName in the list given to the constructor. It then either rewrites that system's file
 * with the changed fields or creates a new one. The systems list is only searched here, and
 * applyAppConfig reads the bundle directly, relying on the checks haveAppConfig makes first.
 */
package e.client.config;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

import e.client.common.LoginMode;
import e.client.util.Util;

import java.util.ArrayList;
import java.util.Objects;

public class AppConfigHandler {

    private RestrictionsManager restrictionsMgr;

    private ArrayList<SystemInfo> systems;

    private Context mContext;

    public AppConfigHandler(ArrayList<SystemInfo> sys, Context context) {
        systems = sys;
        restrictionsMgr = (RestrictionsManager)context.getSystemService(Context.RESTRICTIONS_SERVICE);
        mContext = context;
    }

    /**
     * Case-sensitive linear search that returns the first entry whose Name matches. It returns
     * null when the list is null or nothing matches, which sends applyAppConfig down the create
     * path.
     */
    private SystemInfo getSystemInfoForName(String name) {
        if (systems != null) {
            for (SystemInfo sys : systems) {
                if (sys.Name.equals(name)) {
                    return sys;
                }
            }
        }
        return null;
    }

    public boolean haveAppConfig() {
        boolean result = false;

        if (restrictionsMgr != null) {
            Bundle appRestrictions = restrictionsMgr.getApplicationRestrictions();
            // An empty bundle is treated the same as having no restrictions.
            if (appRestrictions != null && appRestrictions.size() > 0) {
                result = true;
            }
        }
        return result;
    }

    public void applyAppConfig() {
        String connectionName;
        String serverHost;
        int serverPort;
        String loginModeName;
        // Starts at UserPassword, and only "Both" or "OpenId" in any letter case change it. For
        // example, "openid" gives OpenId, while a missing, blank or unknown value such as
        // "Kerberos" stays UserPassword.
        LoginMode loginMode = LoginMode.UserPassword;
        String astroHost;
        int blsaPort;
        String aimInstance = "";
        String profileKey;

        Bundle appRestrictions = restrictionsMgr.getApplicationRestrictions();

        connectionName = appRestrictions.getString("ConnectionName");
        serverHost = appRestrictions.getString("X2ServerHost");
        // Bundle.getInt yields 0 for a missing key and getString yields null, so absent keys
        // arrive as 0 or null.
        serverPort = appRestrictions.getInt("X2ServerPort");

        loginModeName = appRestrictions.getString("LoginMode");
        if (!Util.isNullOrWhiteSpace(loginModeName)) {
            if (loginModeName.equalsIgnoreCase("Both")) {
                loginMode = LoginMode.Both;
            } else if (loginModeName.equalsIgnoreCase("OpenId")) {
                loginMode = LoginMode.OpenId;
            }
        }
        astroHost = appRestrictions.getString("AstroServerHost");
        blsaPort = appRestrictions.getInt("AstroServerPort");
        profileKey = appRestrictions.getString("AstroProfileKey");

        boolean dirty = false;
        AstroSystemInfo info = null;
        AstroSystemSetting setting = null;
        SystemInfo sysInfo = getSystemInfoForName(connectionName);
        if (sysInfo != null) {
            // Only a matched entry whose Tag is an AstroSystemSetting is re-read from its file;
            // any other match leaves info null, so a new system is created.
            if (sysInfo.Tag instanceof AstroSystemSetting) {
                setting = (AstroSystemSetting) sysInfo.Tag;
                info = new AstroSystemSettings(mContext,false).fetchSystem(setting.getFilePath());
            }
        }

        if (info != null) {
            // Objects.equals copes with null on either side, since missing string keys come
            // through as null.
            if (!Objects.equals(serverHost, info.Host)) {
                info.Host = serverHost;
                dirty = true;
            }
            if (serverPort != info.Port) {
                info.Port = serverPort;
                dirty = true;
            }
            if (loginMode != info.LoginMode) {
                info.LoginMode = loginMode;
                dirty = true;
            }
            if (!Objects.equals(astroHost, info.AstroHost)) {
                info.AstroHost = astroHost;
                dirty = true;
            }
            if (blsaPort != info.BlsaPort) {
                info.BlsaPort = blsaPort;
                dirty = true;
            }
            if (!Objects.equals(profileKey, info.ProfileKey)) {
                info.ProfileKey = profileKey;
                dirty = true;
            }
            // The file is rewritten only when at least one field differed, so applying the same
            // config again writes nothing. AimInstance is not compared and keeps its stored value.
            if (dirty) {
                new AstroSystemSettings(mContext,false).updateSystem(setting.getFilePath(), info);
            }
        }
        else {
            // Creates a new file named connectionName plus ".astro", with AimInstance set to an
            // empty string.
            info = new AstroSystemInfo();
            info.Name = connectionName;
            info.Host = serverHost;
            info.Port = serverPort;
            info.LoginMode = loginMode;
            info.AstroHost = astroHost;
            info.BlsaPort = blsaPort;
            info.ProfileKey = profileKey;
            info.AimInstance = aimInstance;
            new AstroSystemSettings(mContext,false).createSystem(info);
        }
    }
}
