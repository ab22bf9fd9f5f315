/*
 * Finds the extra-information element under a DOM document by its fixed element name. A null
 * document yields null without a lookup.
 */
package e.client.extrainformation;

import e.client.xml.DomHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class ExtraInformationHelper {
    public static final String ExtraInformationElementName = "V1EXTRAINFO";
    
    public static Element getExtraInformation(Document doc){
        if(doc == null){
            return null;
        }
        return DomHelper.getChildElementByName(doc, ExtraInformationElementName);
    }
}
