package de.valtalor.sdk.scanner.utils

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import de.valtalor.sdk.PgError

/**
 * DisplayOrientationActivityHelper is a utility class that provides access to the
 * DisplayOrientationActivity located in the ValtaLor Connect app.
 */
object DisplayOrientationActivityHelper {

    private const val DISPLAY_ORIENTATION_ACTIVITY_PACKAGE_NAME = "de.valtalor.connect"
    private const val DISPLAY_ORIENTATION_ACTIVITY_CLASS_NAME =
        "de.valtalor.coreui.activities.DisplayOrientationActivity"

    /**
     * Launches the DisplayOrientationActivity of the ValtaLor Connect app.
     *
     * IMPORTANT: The ValtaLor Connect app must be already installed on the device
     * for the Activity to be shown.
     *
     * @param context Usually the Activity where we want to start the
     * DisplayOrientationActivity from.
     *
     * @return PgError if the activity cannot be found, null otherwise.
     */
    @Suppress("ReturnCount")
    fun startDisplayOrientationActivity(context: Context): PgError? {
        val intent = Intent().apply {
            // The explicit component targets one class in another app. If that app or activity is
            // absent, startActivity throws ActivityNotFoundException.
            component = ComponentName(
                DISPLAY_ORIENTATION_ACTIVITY_PACKAGE_NAME,
                DISPLAY_ORIENTATION_ACTIVITY_CLASS_NAME
            )
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Only a missing activity becomes error 11. Any other exception from startActivity
            // reaches the caller.
            return PgError(11)
        }
        // Null means the launch request was handed to the system.
        return null
    }
}
