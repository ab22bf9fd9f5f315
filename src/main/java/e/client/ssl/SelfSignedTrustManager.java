package e.client.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server whose certificate carries the given public key: the hex string of the
 * certificate's encoded public key, compared ignoring case. Every other chain is rejected.
 */
public class SelfSignedTrustManager implements X509TrustManager {

	private final String _key;

	public SelfSignedTrustManager(String key) {
		_key = key;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		checkServerTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (chain == null || chain.length == 0) {
			throw new CertificateException("No server certificate");
		}

		StringBuilder hex = new StringBuilder();
		for (byte b : chain[0].getPublicKey().getEncoded()) {
			hex.append(String.format("%02x", b));
		}

		if (!hex.toString().equalsIgnoreCase(_key)) {
			throw new CertificateException("The server certificate does not match the self-signed certificate key");
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
