package de.valtalor.sdk.scanner.utils

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import de.valtalor.sdk.PgError

/**
 * PairingActivityHelper is a utility class that provides access to the
 * PairingActivity located in the ValtaLor Connect app.
 */
object PairingActivityHelper {

    private const val PAIRING_ACTIVITY_PACKAGE_NAME = "de.valtalor.connect"
    private const val PAIRING_ACTIVITY_CLASS_NAME =
        "de.valtalor.coreui.activities.PairingActivity"

    /**
     * Launches the PairingActivity of the ValtaLor Connect app.
     *
     * @return PgError if the activity cannot be found, null otherwise.
     */
    fun startPairingActivity(context: Context): PgError? {
        val intent = Intent().apply {
            component = ComponentName(
                PAIRING_ACTIVITY_PACKAGE_NAME,
                PAIRING_ACTIVITY_CLASS_NAME
            )
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            return PgError(11)
        }
        return null
    }
}
