/*
 * A SystemSetting whose type is always Astro, marked Serializable for Java serialization.
 */
package e.client.config;

import java.io.Serializable;

public class AstroSystemSetting extends SystemSetting implements Serializable {

    public AstroSystemSetting( String filePath, String fileContent, String fileName ) {
        super( filePath, fileContent, fileName, SystemType.Astro );
    }

}
