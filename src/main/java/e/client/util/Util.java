/*
 * Static helpers for an Android client: list summing, dp/px conversion by the system display
 * density, whitespace trimming, stream and string conversion, date formatting, a Wi-Fi status
 * text, and image download and scaling. downloadImage runs a fallback chain: each attempt goes
 * through downloadAndLoadImage, which opens the connection with tryDownload and decodes the body
 * with loadImage. On failure it retries over https and then, when the connection info allows it,
 * with a default SSL socket factory whose trust manager skips certificate checks. The previous
 * factory is restored in a finally block, because HttpsURLConnection's default factory is shared
 * by every connection created while it is set.
 */
package e.client.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;

import e.client.com.ConnectionInfo;
import e.client.openid.AuthorizeData;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    /**
     * A null or empty list gives 0. Elements are unboxed, so a null element throws
     * NullPointerException, and the int total wraps on overflow.
     */
    public static int sum(List<Integer> data){
        int result = 0;
        if(data == null || data.size() < 1)
            return result;

        for(Integer integer : data)
            result += integer;

        return result;
    }

    /**
     * Multiplies by the system density and truncates toward zero, e.g. 10 dp at density 2.75 is
     * 27.5 and becomes 27 px.
     */
    public static int dpToPx(int dp) {
       return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Truncates like dpToPx, so a round trip can lose a unit: 27 px at density 2.75 gives 9 dp,
     * not 10.
     */
    public static int pxToDp(int px){
        return (int) (px/Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Up to three attempts run in order: the URL as given, the https form when the URL does not
     * already start with https (case-insensitive), and the https form again with the allow-all
     * trust manager, but only when connectionInfo has SSL set and a nonzero
     * SSLAcceptAnyCertificate. Returns null when every allowed attempt fails. A null urlString
     * gets past the first attempt, whose failure is caught, and then throws NullPointerException
     * at the scheme check.
     */
    public static Bitmap downloadImage(String urlString, final AuthorizeData authData, ConnectionInfo connectionInfo){
        Bitmap result = null;

        //Try download without special https settings
        try {
            return downloadAndLoadImage(urlString, authData);
        } catch (Exception e) {
            Log.e("Util","Could not download image, " + e.getMessage());
        }


        //If url is not secure. Replace url with secure protocol
        if(!urlString.toLowerCase().startsWith("https")){
            String secureUrlString = urlString.replaceFirst("(?i)^http:", "https:");

            //Try download with secure protocol
            try {
                return downloadAndLoadImage(secureUrlString, authData);
            } catch (Exception e) {
                Log.e("Util","Could not download image with secure URL, error message: " + e.getMessage());


                //If connection info is set. Check if ssl is enabled for this installation and it accepts any certificate.
                if(connectionInfo != null){
                    if(connectionInfo.SSL && connectionInfo.SSLAcceptAnyCertificate != 0) {
                        Log.i("Util","Download files with trust manager that allows all certificates.");

                        // Keeps the previous default factory so the finally block can put it back
                        // on success, failure and return alike.
                        SSLSocketFactory originTrustManager = setCustomAllowAllCertsTrustManager();
                        try {
                            return downloadAndLoadImage(secureUrlString, authData);
                        } catch (Exception ex) {
                            Log.e("Util","Could not download image with trust manager bypassing certificates, error message: " + ex.getMessage());
                            return result;
                        }
                        finally {
                            resetOriginTrustManager(originTrustManager);
                        }
                    }
                }

                //Without connectionInfo. Return result.
                return result;
            }
        }
        else{ //Tried with secure protocol already.


            //If connection info is set. Check if ssl is enabled for this installation and it accepts any certificate.
            if(connectionInfo != null){
                // Same condition as the other branch; here the URL already starts with https, so
                // the plain https retry is skipped and only the allow-all attempt remains.
                if(connectionInfo.SSL && connectionInfo.SSLAcceptAnyCertificate != 0) {
                    Log.i("Util","Download files with trust manager that allows all certificates.");

                    SSLSocketFactory originTrustManager = setCustomAllowAllCertsTrustManager();
                    try {
                        return downloadAndLoadImage(urlString, authData);
                    } catch (Exception e) {
                        Log.e("Util","Could not download image with trust manager bypassing certificates, error message: " + e.getMessage());
                        return result;
                    }
                    finally {
                        resetOriginTrustManager(originTrustManager);
                    }
                }
            }

            //Without connectionInfo. Return null
            return result;
        }
    }


    private static SSLSocketFactory setCustomAllowAllCertsTrustManager(){


        /*This function sets the custom X509TrustManager so we can explicitly skip certificate validation. It returns the previous default SSL socket factory. */
        SSLSocketFactory defaultSocketFactory = null;
        try {
            // Captured before anything is replaced. If this call throws, null is returned and
            // resetOriginTrustManager leaves the default as it is.
            defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
            TrustManager[] trustAllCerts = new TrustManager[] {
                    new X509TrustManager() {
                        public void checkClientTrusted(X509Certificate[] chain, String authType) {}

                        public void checkServerTrusted(X509Certificate[] chain,String authType)   {}

                        public X509Certificate[] getAcceptedIssuers() {return null;}
                    }
            };

            try {
            /* Set the SSL context with the trust all certs manager we created.*/
                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(null, trustAllCerts, null);
                // Only connections created after this call use the new factory. If setup fails,
                // the old default stays in place and is still returned for restoring.
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

            } catch (Exception e) {
                Log.e("Util","Failed setting Default SSL socket with the trust all certs manager. The error message is: " + e.toString());
            }

        } catch (Exception e) {
            Log.e("Util","Error in setCustomAllowAllCertsTrustManager(). The error message is: " + e.toString());
        }
        return defaultSocketFactory;
    }

    private static void resetOriginTrustManager(SSLSocketFactory originTrustManager)
    {
        if(originTrustManager != null){
            HttpsURLConnection.setDefaultSSLSocketFactory(originTrustManager);
        }
    }


    /**
     * Closes the stream in finally even when decoding throws. BitmapFactory returns null for
     * undecodable data instead of throwing, so a null bitmap from a reachable URL does not trigger
     * the fallbacks in downloadImage; only connection or read exceptions do.
     */
    private static Bitmap downloadAndLoadImage(String urlString, AuthorizeData authData) throws Exception {
        InputStream inputStream = tryDownload(urlString, authData);
        try {
            return loadImage(inputStream, false);
        } finally {
            inputStream.close();
        }
    }

    /**
     * Returns the open response stream and the caller must close it. A malformed URL is only
     * logged, leaving url null, so openConnection then throws NullPointerException and goes the
     * same disconnect-and-rethrow path. HTTP error statuses (400 and above) make getInputStream
     * throw, so they also count as failures.
     */
    private static InputStream tryDownload(String urlString, AuthorizeData authData) throws Exception{
        URL url=null;

        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            Log.e("Util","Could not download image, invalid URL: " + urlString);
        }


        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();

            //If AuthorizationData exists. Set both identity token and access token
            if(authData != null) {
                // The identity token goes in the standard Authorization header as a bearer value;
                // the access token goes in a separate custom header.
                urlConnection.setRequestProperty("Authorization", "Bearer " + authData.getIdentityToken());
                urlConnection.setRequestProperty("Access-Token", authData.getAccessToken());
            }

            inputStream = urlConnection.getInputStream();
        } catch (Exception e) {
            android.util.Log.e("Util","Could not download image, " + e.getMessage());
            if(urlConnection != null)
                urlConnection.disconnect();
            throw e;
        }
        return inputStream;
    }


    /**
     * In JSON mode the whole body is read with line breaks dropped, parsed as one JSON object, and
     * its "fileContent" field is Base64-decoded into image bytes. A missing field throws
     * JSONException, and bad Base64 throws IllegalArgumentException. Otherwise the stream is
     * decoded directly. Either path returns null for bytes that are not an image and leaves the
     * stream open.
     */
    public static Bitmap loadImage(InputStream inputStream, boolean isJsonResponse) throws JSONException, IOException {
        Bitmap result = null;

        if(isJsonResponse){

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder total = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                total.append(line);
            }

            JSONObject jsonResponse = new JSONObject(total.toString());
            byte[] decodedString = Base64.decode(jsonResponse.get("fileContent").toString(), Base64.DEFAULT);
            result = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }
        else
            result = BitmapFactory.decodeStream(inputStream);

        return result;
    }


    /**
     * Scales down to fit inside the box while keeping the aspect ratio, and never scales up. A
     * null image, a nonpositive limit, or an image already within the box comes back unchanged.
     * Example: 4000x3000 into 1000x1000 gives ratioBitmap 1.333 and ratioMax 1.0, so the width is
     * kept at 1000 and the height becomes (int)(1000/1.333) = 750.
     */
    public static Bitmap ResizeImage(Bitmap image, int maxWidth, int maxHeight){
        if(image != null){
            int width = image.getWidth();
            int height = image.getHeight();

            if (maxHeight > 0 && maxWidth > 0)
            {
                if(width > maxWidth || height > maxHeight)
                {
                    float ratioBitmap  = (float) width / (float) height;
                    float ratioMax = (float) maxWidth / (float) maxHeight;

                    int finalWidth = maxWidth;
                    int finalHeight = maxHeight;
                    // A box relatively wider than the image makes the height binding: 1000x2000
                    // into 800x600 gives 0.5 against 1.333, so the width becomes (int)(600*0.5) =
                    // 300 and the height stays 600.
                    if (ratioMax > ratioBitmap)
                        finalWidth = (int) ((float)maxHeight * ratioBitmap);
                    else
                        finalHeight = (int) ((float)maxWidth / ratioBitmap);

                    Bitmap scaledImage = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
                    // createScaledBitmap may hand back the same object. Otherwise the source is
                    // recycled, so callers must not use the bitmap they passed in after a resize.
                    if (scaledImage != image)
                        image.recycle();

                    return scaledImage;
                }
            }
        }

        return image;


    }

    /**
     * Blank means only characters up to U+0020, which are the ones String.trim removes.
     */
    public static boolean isNullOrWhiteSpace(String str){
        return (str == null || str.trim().equals(""));
    }

    /**
     * Returns the fixed text "Could not get wifiManager" when the service is unavailable.
     * Otherwise the four readings are joined with no separator between them.
     */
    public static String wifiSignal(String serverUrl, Context context){
        String result = "Could not get wifiManager";
        WifiManager wifiManager = (WifiManager) context.getSystemService(context.WIFI_SERVICE);

        if(wifiManager != null){
            WifiInfo info = wifiManager.getConnectionInfo();
            String name = info.getSSID();
            int speed = info.getLinkSpeed();
            // With 5 levels the result ranges from 0 to 4.
            int signal = WifiManager.calculateSignalLevel(info.getRssi(), 5);

            String ipAdress = "";

            try {
                ipAdress = InetAddress.getByAddress(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(info.getIpAddress()).array()).getHostAddress();
            } catch (UnknownHostException e) {
                Log.e("Util","Could not get client IP Adress",e);
            }

            String signalMessage = "Wifi SSID is " + name;
            signalMessage += "Wifi ip adress is " + ipAdress;
            signalMessage += "Wifi signal is " + signal + " out of 5";
            signalMessage += "Wifi linkspeed is " + speed;


            result = signalMessage;
        }

        return result;
    }

    /**
     * Uses Character.isWhitespace rather than the trim rule, e.g. "  ab " gives "ab ".
     * All-whitespace input gives "", and null throws.
     */
    public static String ltrim(String source) {
        int i = 0;
        while (i < source.length() && Character.isWhitespace(source.charAt(i))) {
            i++;
        }
        return source.substring(i);
    }

    public static String rtrim(String source) {
        // For all-whitespace input i ends at -1, so substring(0, 0) returns "".
        int i = source.length()-1;
        while (i >= 0 && Character.isWhitespace(source.charAt(i))) {
            i--;
        }
        return source.substring(0,i+1);
    }

    /**
     * Line terminators are dropped rather than replaced, so "a\nb" becomes "ab". Uses the default
     * charset and does not close the stream.
     */
    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line;
        StringBuilder result = new StringBuilder();
        while((line = bufferedReader.readLine()) != null)
            result.append(line);
        return result.toString();
    }

    public static InputStream convertStringToInputStream(String data, String charsetName) throws UnsupportedEncodingException {
       // An unknown charset name throws UnsupportedEncodingException.
       return new ByteArrayInputStream(data.getBytes(charsetName));
    }


    /**
     * Uses the device default time zone and locale. For example, 0 with "yyyy-MM-dd" gives
     * "1970-01-01" on a UTC device. An invalid pattern throws IllegalArgumentException.
     */
    public static String getDate(long milliSeconds, String dateFormat)
    {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }
}
