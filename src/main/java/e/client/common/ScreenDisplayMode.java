package e.client.common;

/**
 * Returned by IScreen.getDisplayMode to choose page or dialog presentation.
 */
public enum ScreenDisplayMode
{
    /**
     * Screen displayed in normal page view.
     */
    Normal,
    
    /**
     * Screen displayed as a dialog.
     */
    Dialog
}
