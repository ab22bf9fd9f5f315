/*
 * Plain holder for the host, port and TLS settings that ServerStream reads to open its socket. The
 * two-argument constructor means plain TCP with SSLAcceptAnyCertificate set to zero.
 */
package e.client.com;

public class ConnectionInfo {
	
	public ConnectionInfo(String host, int port, boolean useSSL, int sslAcceptAnyCertificate) {
		Host = host;
		Port = port;
		SSL = useSSL;
		SSLAcceptAnyCertificate = sslAcceptAnyCertificate;
	}

	public ConnectionInfo(String host, int port) {
		Host = host;
		Port = port;
		SSL = false;
		SSLAcceptAnyCertificate = 0;
	}
	
	public ConnectionInfo() {		
	}

	public String Host;
	
	public int Port;
	
	public boolean SSL;
	
	/**
	 * Passed unchanged to TlsSniSocketFactory when SSL is true.
	 */
	public int SSLAcceptAnyCertificate;
}
