/*
 * Creates TLS sockets for the Apache HTTP client. createSocket picks trust managers from the
 * acceptAny mode, opens a new connection restricted to TLSv1.2 with SNI set, and then checks the
 * hostname against the session. SSLPolicyErrors is state shared across calls; this class only ever
 * sets it to a non-empty value and never clears it.
 */
package e.client.ssl;

import android.net.SSLCertificateSocketFactory;

import e.client.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.params.HttpParams;

/**
 * Enables TLS v1.2 when creating SSLSockets.
 */
public class TlsSniSocketFactory implements LayeredSocketFactory {
	public String SSLPolicyErrors = "";

	private final String _selfSignedCertificateKey;
	private final int _acceptAny;

	private static final HostnameVerifier hostnameVerifier = new StrictHostnameVerifier();

	@Override
	public Socket connectSocket(Socket socket, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params) throws IOException {

		return null;
	}

	@Override
	public Socket createSocket() throws IOException {
		return null;
	}

	public TlsSniSocketFactory(int acceptAny) {
		_acceptAny = acceptAny;
		_selfSignedCertificateKey = null;
	}

	@Override
	public Socket createSocket(Socket plainSocket, String host, int port,
			boolean autoClose) throws IOException {
		// The plain socket never carries TLS because a new connection is opened below, so it is
		// closed here only when autoClose is set.
		if (autoClose) {
			// we don't need the plainSocket
			plainSocket.close();
		}

		// create and connect SSL socket, but don't do hostname/certificate
		// verification yet
		SSLCertificateSocketFactory sslSocketFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory
				.getDefault(0);

		// Mode 0 keeps default trust and throws on a hostname mismatch. Mode 1 installs
		// IgnoreSSLTrustManager and records a policy error up front. Mode 2 installs it and
		// records nothing. Any other value keeps default trust, records a mismatch and does not
		// throw.
		if (_acceptAny == 0) {
			if (_selfSignedCertificateKey != null) {

				sslSocketFactory
						.setTrustManagers(new TrustManager[] { new SelfSignedTrustManager(
								_selfSignedCertificateKey) });
			}
		} else if (_acceptAny == 1) {
			sslSocketFactory
					.setTrustManagers(new TrustManager[] { new IgnoreSSLTrustManager() });
			SSLPolicyErrors = "Unknown SSL error";
		} else if (_acceptAny == 2) {
			sslSocketFactory
					.setTrustManagers(new TrustManager[] { new IgnoreSSLTrustManager() });
		}

		SSLSocket ssl = (SSLSocket) sslSocketFactory.createSocket(
				InetAddress.getByName(host), port);

		// enable only TLSv1.2
		ssl.setEnabledProtocols(new String[] { "TLSv1.2" });

		// enable SNI
		sslSocketFactory.setHostname(ssl, host);

		// getSession starts the handshake if needed; the hostname check below uses this session.
		SSLSession session = ssl.getSession();

		// verify hostname
		if (!hostnameVerifier.verify(host, session)) {
			Log.e("SSL", "Cannot verify hostname: " + host);

			if (_acceptAny != 2) {
				SSLPolicyErrors = "Unknown SSL error";
			}

			if (_acceptAny == 0) {
				throw new SSLPeerUnverifiedException(
						"Cannot verify hostname: " + host);
			}
		}

		return ssl;
	}

	@Override
	public boolean isSecure(Socket sock) throws IllegalArgumentException {
		if (sock instanceof SSLSocket)
			return sock.isConnected();

		return false;
	}
}
