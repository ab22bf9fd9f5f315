package e.client.scanning;

/**
 * Simple class to hold the result of a login scan.
 */
public class LoginScanResult {
	public String User;
	public String Password;
	public String Email;

	public LoginScanResult() {
		User = "";
		Password = "";
		Email = "";
	}
}
