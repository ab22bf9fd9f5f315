/*
 * Ordered list of session entries that marks as selected the first one whose name equals the
 * node's sel attribute. It has no view or state of its own; it only collects entries and serves
 * them by index.
 */
package e.client.g2.controls;

import android.content.Context;
import android.view.View;

import e.client.common.IControl;
import e.client.common.IControlContainer;
import e.client.common.ISession;
import e.client.common.ISessionList;
import e.client.xml.DomHelper;

import java.util.ArrayList;
import java.util.TreeMap;

import org.w3c.dom.Node;

public class G2Sessions implements IControlContainer, ISessionList {

    ArrayList<G2Session> _sessions = new ArrayList<G2Session>();

    /**
     * Defaults to "-1" when the sel attribute is missing.
     */
    String _selectedSessionID;

    G2Session _selected;

    /**
     * Stays 0 when no entry matches, the same value a selection at the first position would give.
     */
    int _selectedindex = 0;

    /**
     * Accepts only G2Session controls, since any other type fails the cast. The index is taken
     * before the add, so it equals the new entry's position: with sel "b" and entries added as a,
     * b, the index is 1. Later entries with the same name are added but not selected.
     */
    @Override
    public void AddControl(IControl control) {
        G2Session session = (G2Session) control;

        if (session.getName().equals(_selectedSessionID)) {
            if (_selected == null) {
                _selected = session;
                session.Selected = true;
                _selectedindex = _sessions.size();
            }
        }

        _sessions.add(session);
    }

    @Override
    public ArrayList<IControl> getControls() {
        return null;
    }

    @Override
    public String getName() {
        return "Sessions";
    }

    @Override
    public ISession getSelected() {
        return _selected;
    }

    @Override
    public TreeMap<String, String> getState() {
        return null;
    }

    @Override
    public boolean CausePost() {
        return false;
    }

    @Override
    public void Focus() {

    }

    @Override
    public boolean HasFocus() {
        return false;
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void InitDone() {

    }

    public G2Sessions(Context context, Node node) {
        _selectedSessionID = DomHelper.getStringAttribute(node, "sel", "-1");
    }

    @Override
    public void AfterScreenLoaded() {

    }

    @Override
    public void AfterScreenClosed() {

    }

    public void Redraw() {

    }

    public String getText() {
        return null;
    }

    @Override
    public int getSelectedIndex() {
        return _selectedindex;
    }

    @Override
    public ISession get(int index) {
        return _sessions.get(index);
    }

    @Override
    public int getSize() {
        return _sessions.size();
    }

}
