/*
 * Receives form posts, information posts and the notice that a screen has finished loading.
 */
package e.client.screen;

import e.client.common.IScreen;

import org.w3c.dom.Document;

public interface ScreenEventListener
{
	void onFormPost(FormPost post);
	void onInformationPost(Document doc, boolean shallReadServerResponse, boolean silent);
	void onLoadScreenDone(IScreen screen);
}
