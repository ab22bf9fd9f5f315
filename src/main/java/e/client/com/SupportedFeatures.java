/*
 * Flags for optional server features. Each flag is false unless the supportedFeatures node carries
 * the matching attribute.
 */
package e.client.com;

import org.w3c.dom.Node;

public class SupportedFeatures
{
	public boolean Heartbeat;
	
	public boolean EncryptedFields;
	
	public SupportedFeatures() {
	}
	
	public SupportedFeatures(org.w3c.dom.Node node) {
		
		if(node.hasAttributes()) {
			if(node.getAttributes().getNamedItem("encryptedFields") != null) {
				// Boolean.valueOf gives true only for the text true in any letter case. Any other
				// value leaves the flag false.
				EncryptedFields = Boolean.valueOf(node.getAttributes().getNamedItem("encryptedFields").getNodeValue());				
			}
			if(node.getAttributes().getNamedItem("heartbeat") != null) {
				Heartbeat = Boolean.valueOf(node.getAttributes().getNamedItem("heartbeat").getNodeValue());				
			}
		}
	}
}
