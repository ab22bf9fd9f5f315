package e.client.common;

import android.graphics.Bitmap;

/**
 * RiResourceLoadedCallback is callback model used when loading resources (images, sounds)
 */
public interface RiResourceLoadedCallback
{
    /**
     * Is called when a resource is loaded from resource server
     *
     * @param resource  The loaded resource.
     * @param imageName The name of the resource.
     */
    public void onResourceLoaded(Bitmap resource, String imageName);

    /**
     * Is called when resource fails to load from resource server
     *
     * @param imageName The name if the resource which was supposed to be loaded.
     */
    public void onResourceFailedToLoad(String imageName);
}
