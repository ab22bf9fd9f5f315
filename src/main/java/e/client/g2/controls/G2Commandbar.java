/*
 * A command bar control that fits the flow control and container interfaces but adds nothing to
 * the layout. AddControl ignores every child, each size method returns zero, getView returns null
 * and HasFocus is always false.
 */
package e.client.g2.controls;

import android.content.Context;
import android.view.View;

import e.client.common.IControl;
import e.client.common.IControlContainer;
import e.client.common.IControlHelper;
import e.client.g2.common.AFlowControl;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class G2Commandbar extends AFlowControl implements IControlContainer {

    ArrayList<AFlowControl> _controls = new ArrayList<AFlowControl>();

    public G2Commandbar(IControlHelper helper, Context context, Node element) {
        super(helper, context, element);
    }

    @Override
    public void AddControl(IControl control) {
    }

    @Override
    public int CalculateMinHeight() {
        return 0;
    }

    @Override
    public int CalculatePreferedHeight() {
        return 0;
    }

    @Override
    public int CalculatePreferedWidth() {
        return 0;
    }

    @Override
    public int CalculateMinWidth() {
        return 0;
    }

    @Override
    public View getView() {
        return null;
    }

    /**
     * Returns a new list each call, so callers cannot change _controls through it.
     */
    @Override
    public ArrayList<IControl> getControls() {
        return new ArrayList<IControl>(_controls);
    }

    @Override
    public void InitDone() {
    }

    @Override
    public boolean HasFocus() {
        return false;
    }
}
