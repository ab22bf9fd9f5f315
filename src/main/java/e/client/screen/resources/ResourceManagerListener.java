package e.client.screen.resources;

/**
 * Runs on the manager's handler thread once every queued resource has fired.
 */
public interface ResourceManagerListener {

	/**
	 * Called when the resource loading operation is completed.
	 */
	void onResourcesLoaded();
}
