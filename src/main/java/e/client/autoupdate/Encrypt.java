/*
 * Computes the SHA-256 digest of a whole file and returns it as a 64-character uppercase
 * hexadecimal string; the String overload only checks the path and delegates to the File overload.
 */
package e.client.autoupdate;

import e.client.io.IOUtils;

import java.io.File;
import java.security.MessageDigest;

public class Encrypt {

    public static String getSha256(String filePath) throws Exception {
        if (filePath == null || filePath.isEmpty()) {
            throw new IllegalArgumentException("filename null or empty!");
        }

        return getSha256(new File(filePath));
    }

    public static String getSha256(File file) throws Exception {
        if (file == null) {
            throw new IllegalArgumentException("file null!");
        }

        if (!file.exists()) {
            throw new IllegalArgumentException("file: " + file.getName() + " doesn't exist!");
        }

        try {
            byte[] fileContentAsByteArray = IOUtils.readFile(file);

            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");

            byte byteData[] = messageDigest.digest(fileContentAsByteArray);

            //convert the byte to hex format
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                // Masking with 0xff stops sign extension: byte -1 gives "ff" rather than
                // "ffffffff", and byte 10 gives "a", padded below to "0a".
                String hex = Integer.toHexString(0xff & byteData[i]);

                if (hex.length() == 1) sb.append('0');

                sb.append(hex);
            }

            return sb.toString().toUpperCase();
        }
        catch (Exception e) {
            // Every failure, including read errors, is replaced by a generic Exception that does
            // not carry the original cause.
            throw new Exception("Failure! Could not create hash string!");
        }
    }
}
