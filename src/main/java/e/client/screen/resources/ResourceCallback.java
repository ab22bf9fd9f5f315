package e.client.screen.resources;

import e.client.common.ResourceInfo;
import e.client.common.ResourceLoadedCallback;

import java.util.ArrayList;

/**
 * WIll fire the events to listeners when the resource loading operation is
 * completed. In a single resource load (loading of 1 resource which may have an
 * interest of multiple listeners) only one callback object is created, but the
 * multiple resource loading operations will create multiple callback objects.
 * 
 */
public class ResourceCallback {

	public ArrayList<ResourceLoadedCallback> Receiver = new ArrayList<ResourceLoadedCallback>();
	public ResourceInfo Resource;
	public Exception Exception;

	/** Fires all receivers **/
	public void fire() {
		// Success needs Data set and no exception on the resource; the Exception field here is not
		// consulted. Receivers are called in the order they were added.
		if (Resource.Data != null && Resource.Exception == null)
			for (ResourceLoadedCallback r : Receiver)
				r.onResourceLoaded(Resource);
		else
			for (ResourceLoadedCallback r : Receiver)
				r.onResourceFailedToLoad(Resource);
	}
}
