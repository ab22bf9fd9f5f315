package e.client.common;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A screen is itself a control container holding its controls.
 */
public interface IScreen extends IControlContainer
{
    /**
     * Gets the display mode.
     */
    public ScreenDisplayMode getDisplayMode();

    /**
     * The XML node for the screen.
     */
    public Node getNode();

    /**
     * Gets toast info.
     */
    public ToastInfo getToast();

    /**
     * Gets the name of the screen.
     */
    @Override
    public String getName();

    /**
     * Gets the text of the screen.
     */
    public String getText();

    /**
     * Gets the action connected with the back key.
     */
    public IAction getBackAction();

    /**
     * Checks if a control in the screen has focus
     * @return True if a control in the screen has focus.
     */
    public boolean hasFocusedControl();

    /**
     * Finds a control.
     * @param controlName The name of the control.
     */
    public IControl findControlByName(String controlName);

    /**
     * This is called after screen is loaded.
     */
    @Override
    public void AfterScreenLoaded();

    /**
     * Fires a XML document.
     * @param xmlDocument The XML document to fire.
     */
    public void FireInformationEvent(Document xmlDocument, boolean shallReadServerResponse, boolean silent);

    /**
     * Generic named event carrying up to two data strings.
     */
    public void FireEvent(String eventName, String data, String data2);

    /**
     * Raises the event tied to the given function key.
     */
    public void FireFunctionKeyEvent(String functionKey);

    public void FireScannerEvent(String eventName);

    /**
     * Called when a new control is added to a screen.
     * @param c The control
     */
    public void ControlAdded(IControlContainer prnt, IControl c);

    /**
     * Sessions offered by this screen, with one selected entry.
     */
    public ISessionList getSessions();

    /**
     * How scanner input is handled while this screen is shown.
     */
    public ScannerMode getScannerMode();

    public ArrayList<IAction> getActions();
}
