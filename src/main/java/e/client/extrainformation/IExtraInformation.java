/*
 * Implemented by sources that push extra-information elements and server disconnects onward.
 */
package e.client.extrainformation;

import org.w3c.dom.Element;

public interface IExtraInformation {
    public void fireExtraInformation(Element doc);
    public void fireServerDisconnected();
}
