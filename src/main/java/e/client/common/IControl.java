package e.client.common;

import android.view.View;

import java.util.TreeMap;

/**
 * getState returns a TreeMap, so the retained state keys always iterate in sorted key order.
 * Lifecycle hooks, focus and posting are all reported through this interface.
 */
public interface IControl
{
    /**
     * Gets the control view.
     */
    public View getView();

    /**
     * Gets the name connected to the control.
     */
    public String getName();

    /**
     * This is called after screen is loaded.
     */
    public void AfterScreenLoaded();

    /**
     * This is called after initiation is complete.
     */
    public void InitDone();

    /**
     * This is called after screen is closed.
     */
    public void AfterScreenClosed();

    /**
     * Sets Focus to the control.
     */
    public void Focus();

    /**
     * Indicates that the control has focus
     */
    public boolean HasFocus();

    /**
     * Indicates that the control change data to runtime.
     */
    public boolean CausePost();

    /**
     * Gets the state of the control (used for retaining data)
     */
    public TreeMap<String, String> getState();
}
