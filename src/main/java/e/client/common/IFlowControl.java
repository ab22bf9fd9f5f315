package e.client.common;

/**
 * A control that reports preferred and minimum width and height for layout.
 */
public interface IFlowControl extends IControl
{
    /**
     * Gets the preferred width of the control.
     */
    public int GetPreferedWidth();

    /**
     * Gets the preferred height of the control.
     */
    public int GetPreferedHeight();

    /**
     * Gets the minimum width of the control.
     */
    public int GetMinWidth();

    /**
     * Gets the minimum height of the control.
     */
    public int GetMinHeight();
}
