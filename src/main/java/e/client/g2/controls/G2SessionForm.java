/*
 * Screen wrapper that forwards nearly every IScreen call to an inner screen and adds a session
 * list and a display mode of its own. Child controls reported through ControlAdded are collected
 * here; when an IScreen child is added it becomes the inner form and the collected controls are
 * replayed to it. Until then, most delegating methods have no form to call.
 */
package e.client.g2.controls;

import android.view.View;

import e.client.common.IAction;
import e.client.common.IControl;
import e.client.common.IControlContainer;
import e.client.common.IControlHelper;
import e.client.common.IScreen;
import e.client.common.ISessionList;
import e.client.common.ScannerMode;
import e.client.common.ScreenDisplayMode;
import e.client.common.ToastInfo;
import e.client.xml.DomHelper;

import java.util.ArrayList;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class G2SessionForm implements IScreen {

    IControlHelper _helper;

    IScreen _form;

    /**
     * Controls reported through ControlAdded; hasFocusedControl checks this list rather than the
     * inner form.
     */
    ArrayList<IControl> _controls = new ArrayList<IControl>();

    G2Sessions _sessions = null;

    ScreenDisplayMode _displaymode;

    Node _node;

    View _view;

    /**
     * Controls collected before the form arrives are replayed with the form as their container;
     * later ControlAdded calls only add to the local list. A later IScreen child replaces the
     * form, and children that are neither IScreen nor G2Sessions are ignored.
     */
    @Override
    public void AddControl(IControl control) {
        if (control instanceof IScreen) {
            _form = (IScreen) control;
            for (IControl child : _controls)
                _form.ControlAdded(_form, child);
        }
        else if (control instanceof G2Sessions) {
            _sessions = (G2Sessions) control;
        }
    }

    @Override
    public ArrayList<IControl> getControls() {
        return _form.getControls();
    }

    @Override
    public String getName() {
        return _form.getName();
    }

    @Override
    public boolean CausePost() {
        return _form.CausePost();
    }

    @Override
    public View getView() {
        return _form.getView();
    }

    @Override
    public void Focus() {
        _form.Focus();

    }

    @Override
    public boolean HasFocus() {
        return _form.HasFocus();
    }

    @Override
    public TreeMap<String, String> getState() {
        return _form.getState();
    }

    @Override
    public void AfterScreenLoaded() {
        _form.AfterScreenLoaded();
    }

    @Override
    public void AfterScreenClosed() {
        _form.AfterScreenClosed();
    }

    public G2SessionForm(IControlHelper controlHelper, Node node) {
        _helper = controlHelper;
        _node = node;
        // Only the value "1" selects dialog mode; a missing attribute defaults to "0", which gives
        // normal mode.
        String subs = DomHelper.getStringAttribute(_node, "subs", "0");
        if (subs.equals("1"))
            _displaymode = ScreenDisplayMode.Dialog;
        else
            _displaymode = ScreenDisplayMode.Normal;
    }

    /**
     * Requires the form to be set; its view is cached only after the form's own initialisation has
     * run.
     */
    @Override
    public void InitDone() {
        _form.InitDone();
        _view = _form.getView();
    }

    @Override
    public String getText() {
        return _form.getText();
    }

    @Override
    public void ControlAdded(IControlContainer container, IControl control) {
        _controls.add(control);
    }

    @Override
    public void FireEvent(String controlName, String eventType, String data) {
        _form.FireEvent(controlName, eventType, data);
    }

    @Override
    public ScannerMode getScannerMode() {
        return _form.getScannerMode();
    }

    /**
     * The one delegating method that checks for the form, returning null when none has been added.
     */
    @Override
    public IAction getBackAction() {
        if (_form != null)
            return _form.getBackAction();

        return null;
    }

    @Override
    public ArrayList<IAction> getActions() {
        return _form.getActions();
    }

    @Override
    public IControl findControlByName(String controlname) {
        return _form.findControlByName(controlname);
    }

    @Override
    public ToastInfo getToast() {
        return _form.getToast();
    }

    @Override
    public void FireScannerEvent(String data) {
        _form.FireScannerEvent(data);
    }

    @Override
    public void FireFunctionKeyEvent(String definition) {
        _form.FireFunctionKeyEvent(definition);
    }

    @Override
    public void FireInformationEvent(Document document, boolean shallReadServerResponse, boolean silent) {
        _form.FireInformationEvent(document, shallReadServerResponse, silent);
    }

    /**
     * Returns true as soon as one collected control reports focus, and false for an empty list.
     */
    @Override
    public boolean hasFocusedControl() {
        for (IControl c : _controls) {
            if (c.HasFocus())
                return true;
        }

        return false;
    }

    @Override
    public ScreenDisplayMode getDisplayMode() {
        return _displaymode;
    }

    @Override
    public Node getNode() {
        return _node;
    }

    /**
     * Null until a G2Sessions child has been added.
     */
    @Override
    public ISessionList getSessions() {
        return _sessions;
    }

}
