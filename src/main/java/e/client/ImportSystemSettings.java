package e.client;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import e.client.util.Log;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Fetching a system's settings (its OpenID set-up as XML) from a server, for ImportSettingsActivity
 * and the system editors.
 */
public class ImportSystemSettings {
    private static final String LogTag = "ImportSystemSettings";

    /**
     * Receives the result of Import.getSettings on the main thread: the response, or null with a
     * message and the exception.
     */
    public interface ImportCallback {
        void onImportSettingsResponse(ImportResponse response, String message, Exception e);
    }

    public static class ImportRequestData {
        private final String _downloadUri;

        public ImportRequestData(String downloadUri) {
            _downloadUri = downloadUri;
        }

        public String getDownloadUri() {
            return _downloadUri;
        }
    }

    public static class ImportResponse {
        private final String _systemsSettingsXmlString;

        public ImportResponse(String systemsSettingsXmlString) {
            _systemsSettingsXmlString = systemsSettingsXmlString;
        }

        public String getSystemsSettingsXmlString() {
            return _systemsSettingsXmlString;
        }
    }

    public static class Import {

        /**
         * The Extend import URL: [https://]host/x2/import/systemName.xml. A host that starts with
         * http:// or https:// keeps its scheme; the host may carry a port.
         */
        public static String createImportWebAddress(String host, String systemName) {
            return createWebAddress(host, "x2/import/" + Uri.encode(systemName == null ? "" : systemName) + ".xml");
        }

        /**
         * The Astro import URL: [https://]host/x2/import/astro/profileKey.xml.
         */
        public static String createAstroImportWebAddress(String host, String profileKey) {
            return createWebAddress(host, "x2/import/astro/" + Uri.encode(profileKey == null ? "" : profileKey) + ".xml");
        }

        private static String createWebAddress(String host, String path) {
            if (host.startsWith("http://") || host.startsWith("https://")) {
                return host + "/" + path;
            }
            return "https://" + host + "/" + path;
        }

        /**
         * Fills the auth_config_string_format_template (String.format placeholders %1$s..%5$s in
         * this parameter order) to the JSON that openid.Configuration reads.
         */
        public static String createOpenIdAuthConfigString(String template, String clientId, String discoveryUri,
                String redirectUri, String endSessionRedirectUri, String authorizationScope) {
            return String.format(template, clientId, discoveryUri, redirectUri, endSessionRedirectUri, authorizationScope);
        }

        /**
         * Returns null when the text is not well-formed XML.
         */
        public static Document convertStringToXMLDocument(String xml) {
            try {
                return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            } catch (Exception e) {
                Log.e(LogTag, "The imported settings are not valid XML", e);
                return null;
            }
        }

        /**
         * Fetches the URL with an HTTP GET on a background thread and calls back on the main
         * thread. A 404 answer gives a FileNotFoundException, any other failure its own exception.
         */
        public void getSettings(final ImportRequestData data, final ImportCallback callback) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ImportResponse response = null;
                    String message = null;
                    Exception error = null;
                    try {
                        response = new ImportResponse(fetch(data.getDownloadUri()));
                    } catch (Exception e) {
                        message = "Fetching settings from " + data.getDownloadUri() + " failed";
                        error = e;
                    }

                    final ImportResponse finalResponse = response;
                    final String finalMessage = message;
                    final Exception finalError = error;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onImportSettingsResponse(finalResponse, finalMessage, finalError);
                        }
                    });
                }
            }).start();
        }

        private static String fetch(String downloadUri) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(downloadUri).openConnection();
            try {
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    throw new FileNotFoundException("No settings found at " + downloadUri);
                }
                // Android's getInputStream throws FileNotFoundException for every error code.
                if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    throw new IOException("The server answered " + responseCode + " for " + downloadUri);
                }

                InputStream input = connection.getInputStream();
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    content.write(buffer, 0, read);
                }
                return content.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        }
    }
}
