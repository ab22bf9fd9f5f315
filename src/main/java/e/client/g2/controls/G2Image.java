/*
 * Shows a single image named by the element's img attribute and reports the image view's measured
 * size as both its preferred and its minimum size. A drawable already in the helper's storage is
 * shown at once. Otherwise the image is requested and shown when onResourceLoaded arrives, and it
 * is then stored for later controls. Until the image arrives, every size reads 0 because the view
 * has not been measured.
 */
package e.client.g2.controls;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import e.client.common.BitmapDrawableFactory;
import e.client.common.IControlHelper;
import e.client.common.ResourceInfo;
import e.client.common.ResourceLoadedCallback;
import e.client.g2.common.AFlowControl;
import e.client.xml.DomHelper;

import org.w3c.dom.Node;

public class G2Image extends AFlowControl implements ResourceLoadedCallback {

    ImageView _view;
    IControlHelper _helper;

    public G2Image(IControlHelper helper, Context context, Node ele) {
        super(helper, context, ele);
        _helper = helper;

        _view = new ImageView(context);
        String img = DomHelper.getStringAttribute(ele, "img", "");
        if (helper.existsInStorage(img)) {
            setImage((Drawable) helper.getFromStorage(img));
        }
        else {
            helper.requestResource(this, img);
        }
    }

    @Override
    public int CalculatePreferedWidth() {
        return _view.getMeasuredWidth();
    }

    @Override
    public int CalculatePreferedHeight() {
        return _view.getMeasuredHeight();
    }

    @Override
    public int CalculateMinWidth() {
        return _view.getMeasuredWidth();
    }

    @Override
    public int CalculateMinHeight() {
        return _view.getMeasuredHeight();
    }

    @Override
    public boolean HasFocus() {
        return false;
    }


    @Override
    public void onResourceLoaded(ResourceInfo info) {
        BitmapDrawable drawable = BitmapDrawableFactory.create(Helper, Context.getResources(), info);
        setImage(drawable);
        // Stored under the resource name so later images with the same img attribute find it in
        // storage and skip the request.
        _helper.putToStorage(info.Name, drawable);
    }

    @Override
    public void onResourceFailedToLoad(ResourceInfo info) {

    }

    private void setImage(Drawable drawable) {
        _view.setImageDrawable(drawable);
        // Measuring with an unspecified spec lets the view take the drawable's own size, which the
        // four size methods then return.
        _view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    }

    @Override
    public View getView() {
        return _view;
    }
}
