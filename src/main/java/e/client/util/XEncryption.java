/*
 * Encrypts and decrypts strings with AES in CBC mode, using the key and IV held in static fields.
 * encrypt prepends a salt, encrypts with the 16-byte MD5 digest of the key bytes as an AES-128
 * key, Base64-encodes, and can add a marker prefix. decrypt requires a marker, strips it, then
 * reverses the steps and removes the salt. Both directions are gated by IsEncrypted, so marked
 * text is never encrypted twice and unmarked text is returned unchanged by decrypt. Checked crypto
 * failures are logged and yield null.
 */
package e.client.util;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class XEncryption {

    private static byte[] Key = "YOUR_KEY".getBytes();            // hashed with DIGEST before use
    private static byte[] Iv ="4U3gZShPh8A&f:wY".getBytes();            // 128 bit initialization vector (16 bytes)

    private static String ALGORITHM = "AES";
    private static final String IV =  "4U3gZShPh8A&f:wY";
    private static final String KEY = "YOUR_KEY";
    private static final String SALT = "YOUR_SALT";
    private static String DIGEST = "MD5";
    /**
     * Two markers are recognized, the raw control character and its XML character reference;
     * AddPrefix only writes the latter.
     */
    private static final String PREFIX = "\u001b";
    private static final String PREFIX_XML_ENCODED = "&#x1B;";
    private static String TRANSFORMATION = "AES/CBC/PKCS7Padding";

    public static boolean IsEnabled = false;


    /**
     * Null or empty input, and input already marked, are returned as they are. A null addPrefix
     * throws NullPointerException on unboxing. Base64.DEFAULT inserts line breaks and a trailing
     * newline. With the prefix, rtrim strips that trailing newline; without it, the newline stays.
     */
    public static String encrypt(String data, Boolean addPrefix)
    {
        String result = null;

        if(data == null || data.isEmpty())
            return data;

        if(IsEncrypted(data)){
            Log.e("XEncryption", "Error: Text already starts with encryption prefix");
            return data;
        }

        try {

            String valueToEncrypt = AddSalt(data);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);

            SecretKeySpec keySpec2 = new SecretKeySpec(MessageDigest.getInstance(DIGEST).digest(Key), ALGORITHM);
            IvParameterSpec ivSpec2 = new IvParameterSpec(Iv);

            cipher.init(Cipher.ENCRYPT_MODE, keySpec2, ivSpec2);
            // Uses the platform default charset, as decrypt does when rebuilding the String, so
            // both sides need the same default.
            byte[] encrypted = cipher.doFinal(valueToEncrypt.getBytes());

            //If addPrefix is true => add prefix to the encrypted string. Else return encrypted string
            if(addPrefix)
                result = Util.rtrim(AddPrefix(Base64.encodeToString(encrypted, Base64.DEFAULT)));
            else
                result = Base64.encodeToString(encrypted, Base64.DEFAULT);

        } catch (NoSuchAlgorithmException e) {
            Log.e("XEncryption","No such algorithm " + ALGORITHM, e);
        } catch (NoSuchPaddingException e) {
            Log.e("XEncryption", "No such padding", e);
        } catch (InvalidKeyException e) {
            Log.e("XEncryption", "Invalid key (invalid encoding, wrong length, uninitialized, ...).", e);
        } catch (InvalidAlgorithmParameterException e) {
            Log.e("XEncryption", "Invalid algorithm parameters for " + ALGORITHM, e);
        } catch (IllegalBlockSizeException e) {
            Log.e("XEncryption", "The length of data provided to a block cipher is incorrect", e);
        } catch (BadPaddingException e) {
            Log.e("XEncryption", "The input data is not padded properly.", e);
        }
        return result;
    }

    /**
     * The result is trimmed, so surrounding whitespace of the original text is lost: " a " comes
     * back as "a". Malformed Base64 throws IllegalArgumentException, which is not among the caught
     * exceptions.
     */
    public static String decrypt(String data)
    {
        if(data == null || data.isEmpty())
            return data;

        if(!IsEncrypted(data)){
            Log.e("XEncryption", "Error: Text does not start with encryption prefix");
            return data;
        }


        String result = null;
        try {

            String option = RemovePrefix(data);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            SecretKeySpec keySpec2 = new SecretKeySpec(MessageDigest.getInstance(DIGEST).digest(Key), ALGORITHM);
            IvParameterSpec ivSpec2 = new IvParameterSpec(Iv);
            cipher.init(Cipher.DECRYPT_MODE,keySpec2, ivSpec2);

            // Base64.decode skips the line breaks that encrypt's DEFAULT flag inserted.
            byte[] rawBytes = cipher.doFinal(android.util.Base64.decode(option.getBytes(), Base64.DEFAULT));

            String value = new String(rawBytes);
            result = RemoveSalt(value).trim();

        } catch (NoSuchAlgorithmException e) {
            Log.e("XEncryption", "No such algorithm " + ALGORITHM, e);
        } catch (NoSuchPaddingException e) {
            Log.e("XEncryption", "No such padding", e);
        } catch (InvalidKeyException e) {
            Log.e("XEncryption", "Invalid key (invalid encoding, wrong length, uninitialized, ...)", e);
        } catch (InvalidAlgorithmParameterException e) {
            Log.e("XEncryption", "Invalid algorithm parameters for " + ALGORITHM, e);
        } catch (IllegalBlockSizeException e) {
            Log.e("XEncryption", "The length of data provided to a block cipher is incorrect", e);
        } catch (BadPaddingException e) {
            Log.e("XEncryption", "The input data is not padded properly.", e);
        }
        return result;
    }

    private static String AddSalt(String value) {
        String result;
        result = SALT + value;
        return result;
    }

    private static String RemoveSalt(String value) {
        String result = value;
        // Text that does not start with the salt is returned unchanged.
        if(!(value == null || value.isEmpty()) && value.startsWith(SALT))
            result = value.substring(SALT.length());

        return result;
    }

    public static String AddPrefix(String data)
    {
        return PREFIX_XML_ENCODED + data;
    }

    public static String RemovePrefix(String data)
    {
        // Removes every occurrence of either marker anywhere in the text, not only a leading one.
        return data.replace(PREFIX_XML_ENCODED, "").replace(PREFIX, "");
    }

    public static boolean IsEncrypted(String data)
    {
        // Checks only the start, so any text beginning with either marker counts, even if it is
        // not ciphertext.
        return (data != null && !data.isEmpty()) && (data.startsWith(PREFIX_XML_ENCODED)  || data.startsWith(PREFIX));
    }

    public static String GetPrefix(){
        return PREFIX_XML_ENCODED;
    }
}
