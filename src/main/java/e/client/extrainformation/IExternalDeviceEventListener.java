/*
 * Callback for a double click on a device button, identified by its function key.
 */
package e.client.extrainformation;

public interface IExternalDeviceEventListener {
    void onDoButtonDoubleClick(String deviceFunctionKey);
}
