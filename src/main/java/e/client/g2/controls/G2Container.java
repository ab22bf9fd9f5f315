/*
 * A container that passes all of its work to a fill or flow container, chosen by the element's
 * "layout" attribute when it is built. Children, the screen load and close events, size
 * calculations, the view and focus all go straight to that inner container, which is built from
 * the same helper, context and element.
 */
package e.client.g2.controls;

import android.content.Context;
import android.view.View;

import e.client.common.IControl;
import e.client.common.IControlContainer;
import e.client.common.IControlHelper;
import e.client.g2.common.AFlowControl;
import e.client.xml.DomHelper;

import java.util.ArrayList;

import org.w3c.dom.Node;

/**
 * Container control that delegates to a fill or flow container
 */
public class G2Container extends AFlowControl implements IControlContainer {

    /**
     * Both fields hold the same inner object: one typed for child handling and one for layout and
     * the view.
     */
    IControlContainer _container;
    AFlowControl _view;

    public G2Container(IControlHelper helper, Context context, Node element) {
        super(helper, context, element);

        String layout = DomHelper.getStringAttribute(element, "layout", "");

        // "fill", in any letter case, picks the fill container. Any other value, or a missing
        // attribute, which reads as "", picks the flow container.
        if (layout.equalsIgnoreCase("fill")) {
            G2FillContainer container = new G2FillContainer(helper, context, element);
            _container = container;
            _view = container;
        } else {
            G2FlowContainer container = new G2FlowContainer(helper, context, element);
            _container = container;
            _view = container;
        }
    }

    @Override
    public void AddControl(IControl control) {
        _container.AddControl(control);
    }

    @Override
    public ArrayList<IControl> getControls() {
        return _container.getControls();
    }

    /**
     * Forwarded so the inner container, which the screen never sees directly, still gets its
     * lifecycle calls.
     */
    @Override
    public void AfterScreenClosed() {
       _view.AfterScreenClosed();
    }

    @Override
    public void AfterScreenLoaded() {
        _view.AfterScreenLoaded();
    }

    @Override
    public int CalculatePreferedWidth() {
        return _view.CalculatePreferedWidth();
    }

    @Override
    public int CalculatePreferedHeight() {
        return _view.CalculatePreferedHeight();
    }

    @Override
    public int CalculateMinWidth() {
        return _view.CalculateMinWidth();
    }

    @Override
    public int CalculateMinHeight() {
        return _view.CalculateMinHeight();
    }

    @Override
    public View getView() {
        return _view.getView();
    }

    @Override
    public boolean HasFocus() {
        return _view.HasFocus();
    }
}
