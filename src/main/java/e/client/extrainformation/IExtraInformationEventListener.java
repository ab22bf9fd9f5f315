/*
 * Receives each dispatched extra-information element and the server-disconnect notice.
 */
package e.client.extrainformation;

import org.w3c.dom.Element;

public interface IExtraInformationEventListener {
    void onExtraInformation(Element doc);
    void onServerDisconnected();
}
