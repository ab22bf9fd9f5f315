/*
 * Extends SystemInfo with the Astro connection fields, and keeps the Astro certificate setting in
 * a private field whose setter caps values at 1.
 */
package e.client.config;

import android.content.Context;

public class AstroSystemInfo extends SystemInfo {

    public String AstroHost;
    public String ProfileKey;
    public int BlsaPort;
    public String AimInstance;
    public boolean SSLAstro;
    private int mSSLAcceptAnyCertificateAstro = 0; //-1 no pref : 0 No : 1 Yes

    /**
     * The argument goes to fetchSystem, which matches it against stored file paths. Null or empty
     * input returns null without a lookup.
     */
    public static AstroSystemInfo GetAstroSystem(String systemname, Context context) {

        if( systemname != null && !systemname.isEmpty()) {
            return new AstroSystemSettings(context, false).fetchSystem(systemname);
        }
        return null;
    }

    public int getSSLAcceptAnyCertificateAstro(){
        return mSSLAcceptAnyCertificateAstro;
    }

    public void setSSLAcceptAnyCertificateAstro(int val){
        // Only values above 1 are changed: 5 becomes 1, while -1, 0 and 1 pass through unchanged.
        mSSLAcceptAnyCertificateAstro = (val > 1) ? 1 : val;
    }

}
