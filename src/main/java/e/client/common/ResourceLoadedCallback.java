package e.client.common;

/**
 *  ResourceLoadedCallback is callback model used when loading resources (images, sounds)
 */
public interface ResourceLoadedCallback
{
    /**
     * Takes a ResourceInfo, unlike RiResourceLoadedCallback, which passes a Bitmap and a name.
     */
    void onResourceLoaded(ResourceInfo resourceInfo);

    public void onResourceFailedToLoad(ResourceInfo resourceInfo);
}
