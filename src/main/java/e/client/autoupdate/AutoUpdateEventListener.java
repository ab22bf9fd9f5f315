package e.client.autoupdate;

/**
 * Interface which auto update event listeners implement.
 */
public interface AutoUpdateEventListener {
	/**
	 * Called when file downloads have finished.
	 */
	public void onDownloadedFilesFinished();
	
	/**
	 * Called when app cancels pending download.
	 */
	public void onDownloadCancelled();

	/**
	 * Called when an update error occurs.
	 */
	public void onUpdateError();
	
	/**
	 * Called when the installation has finished.
	 */
	public void onInstallationFinished();
	
	/**
	 * Called when system package installer is started by the application.
	 */
	public void onStartedApkInstallation();
	
	/** 
	 * Called when a check for update should be done.
	 */
	public void onDoCheckForUpdate();
	
	/**
	 * Called when an error should be displayed.
	 */
	public void onDisplayError(String details);
}
