/*
 * Shows a remote image in an ImageView as a flow-layout control, with its size limits read from
 * the node's attributes and converted to pixels. The node constructor clamps the preferred size to
 * the limits, builds the image URL from the decoded src plus size and quality parameters, and can
 * start loading at once. Loading first checks the storage cache of the control's own
 * RiResourceManager and otherwise requests the image with this control as the callback. Completion
 * arrives through onResourceLoaded or onResourceFailedToLoad, which set the bitmap and hand the
 * views given to SetRefreshedEventListener back to its listener.
 */
package e.client.g2.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import e.client.R;
import e.client.common.IControlHelper;
import e.client.common.RiResourceLoadedCallback;
import e.client.g2.common.AFlowControl;
import e.client.screen.RemoteImageUrlParser;
import e.client.screen.resources.remoteimage.RiResourceManager;
import e.client.util.Log;
import e.client.xml.DomHelper;

import org.w3c.dom.Node;

public class G2RemoteImage extends AFlowControl implements RiResourceLoadedCallback {

    /**
     * Layout sizes in pixels, converted from the node's dp attributes; all stay 0 when the control
     * is built without a node.
     */
    int _preferredWidth = 0;

    int _minWidth = 0;

    int _maxWidth = 0;

    int _preferredHeight = 0;

    int _minHeight = 0;

    int _maxHeight = 0;

    String _source = "";

    Context _context;

    RiResourceManager _riResourceManager;

    ImageView _imageView;

    // views handed in by the listener, passed back when an asynchronous load finishes
    RelativeLayout _imageViewBackgroundContainerReferencedByListener;

    ImageView _imageViewReferencedByListener;

    ProgressBar _progressViewReferencedByListener;

    /**
     * Set only through SetRefreshedEventListener; while it is null, load results only change the
     * bitmap.
     */
    private RefreshedImageListener _refreshedImageListener;

    public interface RefreshedImageListener {
        void onRefreshedView(ImageView imageView, RelativeLayout imageViewBackgroundContainer,
                ProgressBar progressBar, G2RemoteImage remoteImageControl);

        void onRefreshedViewFailed(ImageView imageView, RelativeLayout imageViewBackgroundContainer,
                ProgressBar progressBar, G2RemoteImage remoteImageControl);
    }

    @Override
    public int CalculateMinHeight() {
        return _minHeight;
    }

    @Override
    public int CalculateMinWidth() {
        return _minWidth;
    }

    @Override
    public int CalculatePreferedHeight() {
        return _preferredHeight;
    }

    @Override
    public int CalculatePreferedWidth() {
        return _preferredWidth;
    }

    public String GetSource() {
        return _source;
    }

    @Override
    public View getView() {
        return _imageView;
    }

    @Override
    public boolean HasFocus() {
        return false;
    }

    /**
     * No node is read here, so every size stays 0, no source is set and nothing loads until a load
     * method is called.
     */
    public G2RemoteImage(IControlHelper IHelper, Context context) {
        super(IHelper, context, null);

        _context = context;

        _riResourceManager = new RiResourceManager();

        _imageView = new ImageView(context);
    }

    public G2RemoteImage(IControlHelper IHelper, Context context, Node node, boolean loadImmediately) {
        super(IHelper, context, node);

        _context = context;

        _riResourceManager = new RiResourceManager();

        _imageView = new ImageView(context);

        _preferredWidth = IHelper.ConvertDpiWidthToPixels(DomHelper.getStringAttribute(node, "prefWidth", ""));
        _minWidth = IHelper.ConvertDpiWidthToPixels(DomHelper.getStringAttribute(node, "minWidth", ""));
        _maxWidth = IHelper.ConvertDpiWidthToPixels(DomHelper.getStringAttribute(node, "maxWidth", ""));
        _preferredHeight = IHelper.ConvertDpiHeightToPixels(DomHelper.getStringAttribute(node, "prefHeight", ""));
        _minHeight = IHelper.ConvertDpiHeightToPixels(DomHelper.getStringAttribute(node, "minHeight", ""));
        _maxHeight = IHelper.ConvertDpiHeightToPixels(DomHelper.getStringAttribute(node, "maxHeight", ""));

        String source = DomHelper.getStringAttribute(node, "src", "");

        // The flag is decided from the raw attribute values before clamping, so size parameters go
        // into the URL only when both prefWidth and prefHeight were nonzero in the node.
        boolean setPreferredSize = false;
        if (_preferredWidth != 0 && _preferredHeight != 0)
            setPreferredSize = true;

        // An empty src stops here, so the limits are neither clamped nor applied to the view and
        // nothing is loaded.
        if (TextUtils.isEmpty(source)) {
            Log.d("G2RemoteImage", "Source cannot be null or empty");
            return;
        }

        // fit within the max/min specs
        if (_preferredWidth > _maxWidth)
            _preferredWidth = _maxWidth;
        else if (_preferredWidth < _minWidth)
            _preferredWidth = _minWidth;
        // Example: prefHeight 300 with maxHeight 200 becomes 200; prefHeight 50 with maxHeight 200
        // and minHeight 80 becomes 80.
        if (_preferredHeight > _maxHeight)
            _preferredHeight = _maxHeight;
        else if (_preferredHeight < _minHeight)
            _preferredHeight = _minHeight;

        _imageView.setMinimumWidth(_minWidth);
        _imageView.setMaxWidth(_maxWidth);
        _imageView.setMinimumHeight(_minHeight);
        _imageView.setMaxHeight(_maxHeight);

        // The src attribute is URL-decoded before RemoteImageUrlParser sets the width, height and
        // quality parameters on it.
        String mDecodedSrc = Uri.decode(source);
        String mRemoteImageUrl = mDecodedSrc;
        if (setPreferredSize) {
            mRemoteImageUrl = RemoteImageUrlParser.SetWidth(mDecodedSrc, _preferredWidth);
            mRemoteImageUrl = RemoteImageUrlParser.SetHeight(mRemoteImageUrl, _preferredHeight);
        }

        // A quality of 0 from the helper leaves the URL without a quality parameter.
        if (Helper.getImageQuality() != 0)
            mRemoteImageUrl = RemoteImageUrlParser.SetImageQuality(mRemoteImageUrl, Helper.getImageQuality());

        // When loadImmediately is false the built URL is not kept, so a later load call must pass
        // the source itself.
        if (loadImmediately)
            LoadImageFromLocalCacheOrAsync(mRemoteImageUrl);
    }

    /**
     * Cache lookup only: shows the stored bitmap and returns true when the source is in storage,
     * otherwise returns false without requesting anything. The source is recorded even when it is
     * not cached.
     */
    public boolean LoadImageFromLocalCache(String source) {
        if (TextUtils.isEmpty(source)) {
            Log.d("G2RemoteImage", "Source cannot be null or empty");
            return false;
        }

        _source = source;

        if (_riResourceManager.existsInStorage(source)) {
            _imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            setImage(_riResourceManager.getResourceFromStorage(source));
            return true;
        }

        return false;
    }

    /**
     * Same cache lookup as LoadImageFromLocalCache, but a miss starts an asynchronous request
     * carrying the helper's authorization and connection data; its result comes back through
     * onResourceLoaded or onResourceFailedToLoad.
     */
    public void LoadImageFromLocalCacheOrAsync(String source) {
        if (TextUtils.isEmpty(source)) {
            Log.d("G2RemoteImage", "Source cannot be null or empty");
            return;
        }

        _source = source;

        if (_riResourceManager.existsInStorage(source)) {
            _imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            setImage(_riResourceManager.getResourceFromStorage(source));
        }
        else {
            _imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            _riResourceManager.requestResource(G2RemoteImage.this, source, Helper.getAuthorizeData(),
                    Helper.getConnectionInfo());
        }
    }

    private void setImage(Bitmap image) {
        _imageView.setImageBitmap(image);
    }

    /**
     * Shows the loaded bitmap, then passes the views stored by SetRefreshedEventListener back to
     * the listener so the caller can update them.
     */
    @Override
    public void onResourceLoaded(Bitmap image, String source) {
        setImage(image);

        if (_refreshedImageListener != null) {
            _refreshedImageListener.onRefreshedView(_imageViewReferencedByListener,
                    _imageViewBackgroundContainerReferencedByListener, _progressViewReferencedByListener, this);
        }
    }

    /**
     * On failure a bundled placeholder drawable is shown instead, and the listener's failure
     * callback runs only if that drawable is found.
     */
    @Override
    public void onResourceFailedToLoad(String source) {
        Log.w("G2RemoteImage", "The resource " + source + " failed to load.");

        BitmapDrawable nocameraImage = (BitmapDrawable) _context.getResources().getDrawable(
                R.drawable.extend__res_nocamera_l);
        if (nocameraImage != null) {
            setImage(nocameraImage.getBitmap());

            if (_refreshedImageListener != null) {
                _refreshedImageListener.onRefreshedViewFailed(_imageViewReferencedByListener,
                        _imageViewBackgroundContainerReferencedByListener, _progressViewReferencedByListener, this);
            }
        }
        else {
            Log.w("G2RemoteImage", "The image resource nocamera could not be found.");
        }
    }

    /**
     * Later cache lookups with this id find the bitmap without a request.
     */
    public void PutToStorageCache(String uniqueResourceId, Bitmap image) {
        _riResourceManager.putToStorage(uniqueResourceId, image);
    }

    /**
     * Views and listener are kept for the next load result, so this must be called before a load
     * for the callbacks to carry them.
     */
    public void SetRefreshedEventListener(ImageView imageViewRef, RelativeLayout imageViewBackgroundContainerRef,
            ProgressBar progressViewRef, RefreshedImageListener onRefreshedImageListener) {
        _imageViewReferencedByListener = imageViewRef;
        _imageViewBackgroundContainerReferencedByListener = imageViewBackgroundContainerRef;
        _progressViewReferencedByListener = progressViewRef;
        _refreshedImageListener = onRefreshedImageListener;
    }

}
