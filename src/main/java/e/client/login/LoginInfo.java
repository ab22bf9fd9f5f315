package e.client.login;

import e.client.common.LoginMode;
import e.client.openid.OpenIdHelper;
import e.client.util.Log;
import e.client.util.XEncryption;

import java.io.Serializable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <pre>
 * Class <b>LoginInfo</b> is the user login information.
 * 
 * It contains attributes for OpenID Connect.
 * </pre>
 */
public class LoginInfo implements Serializable {
	public static final String LOGIN_INFORMATION = "LoginInfo";

	/**
	 * Format version, written as the first child of the XML document.
	 */
	private Integer version = 1;
	private String userName;
	private String password;
	private String idToken;
	private String accessToken;
	private LoginMode loginMode;

	/** Creates an instance of LoginInfo */
	public LoginInfo(String userName, String password, LoginMode loginMode) {
		this.userName = userName;
		this.password = password;
		this.idToken = null;
		this.accessToken = null;
		this.loginMode = loginMode;
	}

	/** Creates an instance of LoginInfo to be use with Open Id */
	public LoginInfo(String userName, String idToken, String accessToken, LoginMode loginMode) {
		this.userName = userName;
		// Password stays null; getLoginData reads the tokens only when loginMode is OpenId.
		this.password = null;
		this.idToken = idToken;
		this.accessToken = accessToken;
		this.loginMode = loginMode;
	}

	/** Build the Login data string */
	public String getLoginData() {
		// OpenId mode sends the token pair; all other modes send the user name and encrypted
		// password joined by ';'.
		if (loginMode == LoginMode.OpenId) {
			return OpenIdHelper.buildAstroAuthorizationToken(this.idToken, this.accessToken);
		}
		return userName + ";" + XEncryption.encrypt(password, true);
	}

	/** Build XML document for the LoginInfo content */
	public Document toDocument() {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

			String loginData = getLoginData();

			// Generate the XML document
			Element loginInformation = doc.createElement("loginInformation");
			addChildElement(doc, loginInformation, "version", version.toString());
			addChildElement(doc, loginInformation, "loginMode", loginMode.toString());
			addChildElement(doc, loginInformation, "loginData", loginData);
			doc.appendChild(loginInformation);
			return doc;

		} catch (Exception ex) {
			// Any failure, including a null loginMode, is only logged and the method returns null.
			Log.e("LoginInfo", ex.toString());
		}
		return null;
	}

	/** Add a child Element to an existing Element */
	Element addChildElement(Document doc, Element root, String elementName, String value) {
		Element child = doc.createElement(elementName);
		// Null or empty values still produce the element, just without text.
		if (value != null && !value.isEmpty()) {
			child.setTextContent(value);
		}
		root.appendChild(child);
		return child;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getIdToken() {
		return idToken;
	}

	public LoginMode getLoginMode() {
		return loginMode;
	}

	public String getPassword() {
		return password;
	}
}
