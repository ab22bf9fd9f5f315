/*
 * One entry in a session list, holding the name, text and image read from the node's n, txt and
 * img attributes; it has no view and keeps no state. Firing it asks the helper to raise a
 * "dubbleclick" screen event for its name unless it is already the selected session.
 */
package e.client.g2.controls;

import android.content.Context;
import android.view.View;

import e.client.common.IControl;
import e.client.common.IControlHelper;
import e.client.common.ISession;
import e.client.util.Log;
import e.client.xml.DomHelper;

import java.util.ArrayList;
import java.util.TreeMap;

import org.w3c.dom.Node;

public class G2Session implements IControl, ISession {

    /**
     * Set to true by G2Sessions when this entry's name matches the list's selected id.
     */
    public boolean Selected;

    ArrayList<IControl> _sessions = new ArrayList<IControl>();

    IControlHelper _helper;

    String _name;

    String _text;

    String _image;

    @Override
    public void AfterScreenClosed() {

    }

    @Override
    public void AfterScreenLoaded() {

    }

    @Override
    public boolean CausePost() {
        return true;
    }

    /**
     * An already selected session only logs, so choosing the active session posts no event.
     */
    @Override
    public void fire() {
        if (!Selected) {
            Log.d("G2Session", _text);
            _helper.FireScreenEvent(_name, "dubbleclick", "");
        }
        else
            Log.d("G2Session", _text + ", already active");
    }

    @Override
    public void Focus() {

    }

    @Override
    public boolean HasFocus() {
        return false;
    }

    @Override
    public void InitDone() {

    }

    public G2Session(IControlHelper IHelper, Context context, Node node) {
        _helper = IHelper;
        _name = DomHelper.getStringAttribute(node, "n", "");
        _text = DomHelper.getStringAttribute(node, "txt", "");
        _image = DomHelper.getStringAttribute(node, "img", "");
    }

    public void Redraw() {

    }

    public String getImage() {
        return _image;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public TreeMap<String, String> getState() {
        return null;
    }

    @Override
    public String getText() {
        return _text;
    }

    @Override
    public View getView() {
        return null;
    }

}
