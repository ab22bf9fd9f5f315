package e.client.common;

import java.util.ArrayList;

/**
 * IControlContainer is a control that can hold and arrange other controls.
 */
public interface IControlContainer extends IControl
{
    /**
     * Adds control as a child of this container.
     */
    public void AddControl(IControl control);

    public ArrayList<IControl> getControls();
}
