/*
 * Reads the four forced-orientation device settings and applies the first one that is set to the
 * activity, checked in the order landscape, portrait, reverse landscape, reverse portrait; with
 * none set the orientation is left unspecified, so the system chooses.
 */
package e.client.screen;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import e.client.config.DeviceSettingsScreen;

public final class ClientHelper
{
	public static void setOrientationMode(Activity activity)
	{
		DeviceSettingsScreen setting = new DeviceSettingsScreen(activity);
		
		// Each setting defaults to false when absent, so an empty configuration ends in the
		// unspecified branch.
		boolean useForceLandscapeMode = setting.getOrientationForceLandscapeMode(false);
    	boolean useForcePortraitMode = setting.getOrientationForcePortraitMode(false);
    	boolean useForceReverseLandscapeMode = setting.getOrientationForceReverseLandscapeMode(false);
    	boolean useForceReversePortraitMode = setting.getOrientationForceReversePortraitMode(false);
		
    	// Several flags may be set at once and the first match wins, e.g. landscape plus portrait
    	// gives landscape.
    	if (useForceLandscapeMode)
    		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (useForcePortraitMode)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if (useForceReverseLandscapeMode)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		else if (useForceReversePortraitMode)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		else if (!useForceLandscapeMode && !useForcePortraitMode && !useForceReverseLandscapeMode && !useForceReversePortraitMode)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
