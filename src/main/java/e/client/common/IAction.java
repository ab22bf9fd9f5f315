package e.client.common;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * As a View.OnClickListener, an action can be passed straight to setOnClickListener. getName is
 * redeclared from IControl only to document it for actions.
 */
public interface IAction extends IControl, View.OnClickListener
{
    /**
     * Gets the actions type.
     */
    public ActionTypes getType();

    /**
     * Gets the image for the action.
     */
    public BitmapDrawable getImage();

    /**
     * Gets the name connected to the action.
     */
    @Override
    public String getName();

    /**
     * Gets the action text.
     */
    public String getText();

    /**
     * Gets value indicating the action is enabled.
     */
    public boolean isEnabled();

    /**
     * Gets value indicating the action is toggeled.
     */
    public boolean getToggled();

    /**
     * Indicates that other IAction has same values or not.
     * @param value Another IAction object.
     * @return True if other IAction has same values.
     */
    public boolean isEquals(IAction value);
}
