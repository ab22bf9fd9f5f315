/*
 * Toolbar button that fires a "dubbleclick" screen event for its control name when clicked,
 * optionally showing an image above its text. The image comes from the helper's storage cache or,
 * on a miss, from an asynchronous request answered by onResourceLoaded or onResourceFailedToLoad.
 * A disabled control keeps its image under the image name with "_dissabled" appended and dims it
 * once loaded. Minimum and preferred sizes are both the button's measured size, taken again after
 * each image change.
 */
package e.client.g2.controls;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;

import e.client.common.ActionTypes;
import e.client.common.BitmapDrawableFactory;
import e.client.common.IAction;
import e.client.common.IControlHelper;
import e.client.common.ResourceInfo;
import e.client.common.ResourceLoadedCallback;
import e.client.g2.common.AFlowControl;
import e.client.g2.common.G2Constants;
import e.client.xml.DomHelper;

import org.w3c.dom.Node;

public class G2StateCmd extends AFlowControl implements View.OnClickListener, IAction, ResourceLoadedCallback {

    Button _view;

    BitmapDrawable _image;

    int _height;

    int _width;

    String _imagename;

    /**
     * Storage key for the image: the image name, plus "_dissabled" when the control is disabled at
     * construction.
     */
    String _imagestoragename;

    public G2StateCmd(IControlHelper IHelper, Context context, Node node) {
        super(IHelper, context, node);
        _imagename = DomHelper.getStringAttribute(node, "img", "");
        _view = new Button(context);
        _view.setText(CommonProperties.getText());
        _view.setOnClickListener(this);
        if (_imagename.length() > 0) {
            // When disabled, the request uses the plain image name while the result is stored
            // under the suffixed key, so the dimmed copy is kept apart from the undimmed one.
            if (!CommonProperties.isEnabled()) {
                _imagestoragename = _imagename + "_dissabled";
                if (Helper.existsInStorage(_imagestoragename))
                    setImage((BitmapDrawable) Helper.getFromStorage(_imagestoragename));
                else
                    Helper.requestResource(this, _imagename);
            }
            else {
                _imagestoragename = _imagename;
                if (Helper.existsInStorage(_imagestoragename))
                    setImage((BitmapDrawable) Helper.getFromStorage(_imagestoragename));
                else
                    Helper.requestResource(this, _imagestoragename);
            }
        }
        else {
            // Without an image the size is measured now. With one it is measured in setImage or when
            // the download fails, so both sizes stay 0 until then.
            CalculateSize();
        }
    }

    /**
     * UNSPECIFIED specs give the button's natural size with its text and current drawable, not
     * bounded by any parent.
     */
    private void CalculateSize() {
        _view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        _height = _view.getMeasuredHeight();
        _width = _view.getMeasuredWidth();
    }

    @Override
    public void onClick(View v) {
        CommonProperties.getHelper().FireScreenEvent(CommonProperties.getName(), "dubbleclick", "");
    }

    void setImage(BitmapDrawable image) {
        _image = image;
        _view.setCompoundDrawablesWithIntrinsicBounds(null, _image, null, null);
        CalculateSize();
    }

    @Override
    public View getView() {
        return _view;
    }

    @Override
    public String getText() {
        return CommonProperties.getText();
    }

    @Override
    public ActionTypes getType() {
        return ActionTypes.Toolbar;
    }

    @Override
    public boolean getToggled() {
        return false;
    }

    /**
     * Equal only when every listed property matches; images are compared by reference, so two
     * separate drawables of the same picture do not match.
     */
    @Override
    public boolean isEquals(IAction other) {
        if (other.getType() == getType() && other.getText().equals(getText()) && other.getName().equals(getName())
                && other.getToggled() == getToggled() && other.isEnabled() == isEnabled()
                && other.CausePost() == CausePost() && other.getImage() == getImage())
            return true;
        return false;
    }

    /**
     * Builds the drawable and dims it to the disabled alpha when the control is disabled. It is
     * then cached under the storage key so later lookups of that key skip the request, shown on
     * the button and remeasured.
     */
    @Override
    public void onResourceLoaded(ResourceInfo info) {
        if (!CommonProperties.isEnabled()) {
            _image = BitmapDrawableFactory.create(Helper, Context.getResources(), info);
            _image.setAlpha(G2Constants.DISSABLED_ALPHA_LEVEL);
        }
        else {
            _image = BitmapDrawableFactory.create(Helper, Context.getResources(), info);
        }
        Helper.putToStorage(_imagestoragename, _image);
        setImage(_image);
    }

    @Override
    public void onResourceFailedToLoad(ResourceInfo info) {
        // Null is stored under the key. No image is set and the size is measured from the text.
        Helper.putToStorage(_imagestoragename, null);
        CalculateSize();
    }

    @Override
    public int CalculateMinHeight() {
        return _height;
    }

    @Override
    public int CalculateMinWidth() {
        return _width;
    }

    @Override
    public int CalculatePreferedHeight() {
        return _height;
    }

    @Override
    public int CalculatePreferedWidth() {
        return _width;
    }

    @Override
    public boolean isEnabled() {
        return CommonProperties.isEnabled();
    }

    @Override
    public boolean CausePost() {
        return true;
    }

    @Override
    public boolean HasFocus() {
        return false;
    }

    @Override
    public BitmapDrawable getImage() {
        return _image;
    }

}
