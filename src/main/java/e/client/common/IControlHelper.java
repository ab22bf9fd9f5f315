package e.client.common;

import android.app.DialogFragment;
import android.graphics.drawable.BitmapDrawable;
import android.view.inputmethod.InputMethodManager;

import e.client.com.ConnectionInfo;
import e.client.openid.AuthorizeData;
import e.client.screen.FunctionKeyControlData;

import java.util.Map;

import org.w3c.dom.Document;

/**
 * Host services a control needs: resources, sounds, storage, dialogs, connection and authorization
 * data, and function-key bookkeeping. getFromStorage returns Object, so callers must cast back to
 * the type they stored. The dpi conversion methods take their input as a String.
 */
public interface IControlHelper
{
	/**
	 * Screen metrics, text sizes, colours and dpi-to-pixel conversion shared by controls.
	 */
	GUI GUI();
	/**
	 * Gets the resource with specified key. If resource does not yet exist it will be requested from resource server.
	 * @param key The name of the resource.
	 * @return The bitmap image.
	 */
	BitmapDrawable getResource(String key);

	String getResourceName(String key);

	/**
	 * Requests a resource from resource server.
	 * @param resourceLoadedCallback The callback notified when the resource is loaded or failed to load.
	 * @param key The name of the resource.
	 */
	void requestResource(ResourceLoadedCallback resourceLoadedCallback, String key);

	/**
	 * Decimal separator to use when formatting and parsing numbers.
	 */
	public char getDecimalSeparator();

	/**
	 * Digit grouping separator for number formatting.
	 */
	public char getGroupSeparator();

	/**
	 * Gets value on image quality. 0 is worst and 100 is best (and slowest)
	 * @return The image quality.
	 */
	public int getImageQuality();

	/**
	 * Reports whether requests to the resource server are available.
	 */
	boolean isResourceServerEnabled();

	/**
	 * Plays sound with specified key. If sound does not yet exist it will be requested from resource server
	 * @param soundKey Key of sound.
	 */
	public void playSound(String soundKey);

	/**
	* Puts data in storage.
	* @param key Key of data.
	* @param value Value of data.
	*/
	void putToStorage(String key, Object value);

	/**
	 *  Tests if the specified key exists in storage.
	 *  @param key The key to test.
	 *  @return Indicates if the key exists
	 */
	boolean existsInStorage(String key);

	/**
	* Gets data from storage.
	* @param key Key of data.
	* @return Object connected to key.
	*/
	Object getFromStorage(String key);

	/**
	 * Gets the input method manager.
	 * @return The input method manager.
	 */
	public InputMethodManager getInputMethodManager();

	/**
	 * @hide
	 * Converts dpi height to pixel height.
	 * @param inDpiHeight The input dpi height.
	 * @return The output pixel height.
	 */
	public int ConvertDpiHeightToPixels(String inDpiHeight);

	/**
	 * @hide
	 * Converts dpi width to pixel width.
	 * @param indpiWidth The input dpi width.
	 * @return The output pixel width.
	 */
	public int ConvertDpiWidthToPixels(String indpiWidth);

	/**
	* Displays a dialog
	* @param dialog The Dialogfragment to display.
	*/
	public void showDialog(DialogFragment dialog);

	/**
	 * Retrieves the connection info of the active connection.
	 * @return The connection info.
	 */
	public ConnectionInfo getConnectionInfo();

	/**
	 * Sets the connection info of the active connection.
	 */
	public void setConnectionInfo(ConnectionInfo connectionInfo);

	/**
	 * Holds the authorization data type from the openid package; read back through
	 * getAuthorizeData.
	 */
	public void setAuthorizeData(AuthorizeData authorizeData);

	public AuthorizeData getAuthorizeData();

	/**
	 * Fires a XML document.
	 * @param xmlDocument The XML document to fire.
	 */
	public void FireInformationEvent(Document xmlDocument, boolean shallReadServerResponse, boolean silent);

    /**
     * Makes a ScreenEvent.
     * @param screenName The screen-code of the screen.
     * @param controlName The name of the control.
     * @param value The value.
     */
    public void FireScreenEvent(String screenName, String controlName, String value);

    /**
     * Add or update a functionkey and controlconnection to a controls function key map.
     * @param funkeyName The key of functionkey.
     * @param value The value of functionkey.
     * @param controlName The name of control.
     * @param screenName The name of the screen.
     */
    public void saveControlFunctionKey(String funkeyName, String value, String controlName, String screenName);

    /**
     * Get control name by functionkey
     * @param functionKey The functionkey.
     * @return The controlname
     */
    public String getControlNameByFunctionKey(String functionKey);

    /**
     * Get controls function keys.
     * @return The function key data by key.
     */
    public Map<String, FunctionKeyControlData> getControlsFunctionKeys();

    /**
     * Reset current control function key map.
     */
    public void createNewFunctionKeyList();
}
