/*
 * Builds a screen object tree from an XML screen description. The stream is parsed into a DOM
 * document, and ControlFactory turns the root element into the IScreen. Each element child is then
 * turned into a control, and the children of any container control are built the same way, depth
 * first. Each control gets InitDone only after its own subtree is built, and is then reported to
 * the screen and added to its parent container. The screen's own InitDone runs last, once the
 * whole tree is attached.
 */
package e.client.screen;

import android.content.Context;

import e.client.com.ServerInfo;
import e.client.common.IControl;
import e.client.common.IControlContainer;
import e.client.common.IScreen;
import e.client.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Provides methods to create screen object
 * 
 */

public class ScreenFactory {
	public static IScreen Create(ServerInfo serverInfo, ControlHelper helper,
			Context context, InputStream stream) throws SAXException,
			IOException, ParserConfigurationException, ScreenFactoryException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// External entity features are switched off before the builder is created. A parser
			// that lacks a feature throws ParserConfigurationException, which is ignored so
			// parsing still goes ahead.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ignored) {
			// feature not supported by this parser
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(stream);
		return Create(serverInfo, helper, context, document);
	}

	public static IScreen Create(ServerInfo serverInfo, ControlHelper helper,
			Context context, Document document) throws ScreenFactoryException {
		try {
			Element rootElement = document.getDocumentElement();
			// The root control is cast to IScreen, so any other type throws ClassCastException,
			// which the generic catch below wraps. A null result skips building the children and
			// InitDone, and null is returned.
			IScreen screen = (IScreen) ControlFactory.Create(serverInfo,
					helper, context, rootElement);
			if (screen != null) {
				NodeList children = rootElement.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					Node node = children.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						// The screen is passed both as the owning screen and as the first parent
						// container.
						Create(serverInfo, helper, screen, context, screen,
								node);
					}
				}
				Log.d("Screen", "InitDone");
				screen.InitDone();
			}
			return screen;
		} catch (ScreenFactoryException ex) {
			Log.e("ScreenFactory", ex.toString(), ex);
			throw ex;
		} catch (Exception ex) {
			Log.e("ScreenFactory", ex.toString(), ex);
			throw new ScreenFactoryException("Failed to create the screen!", ex);
		}
	}

	/**
	 * Recursively builds the control for one element, then adds it to its parent. When the factory
	 * returns null for an element, that element and its whole subtree are skipped.
	 */
	static void Create(ServerInfo serverInfo, ControlHelper helper,
			IScreen parentscreen, Context context,
			IControlContainer parentcontainer, Node parent)
			throws ScreenFactoryException {
		IControl control = ControlFactory.Create(serverInfo, helper, context,
				parent);
		if (control == null)
			return;
		if (control instanceof IControlContainer) {
			NodeList children = parent.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node node = children.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Create(serverInfo, helper, parentscreen, context,
							(IControlContainer) control, node);
				}
			}
		}
		// This order matters: InitDone runs after the children are attached, and ControlAdded on
		// the screen is called before the control joins its container.
		control.InitDone();
		parentscreen.ControlAdded(parentcontainer, control);
		parentcontainer.AddControl(control);
	}
}
