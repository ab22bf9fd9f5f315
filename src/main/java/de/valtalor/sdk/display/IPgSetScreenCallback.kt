/*
 * Outcome of setScreen and setNotificationScreen: onSuccess, or onError with a PgError.
 */
package de.valtalor.sdk.display

import de.valtalor.sdk.IPgErrorCallback

interface IPgSetScreenCallback : IPgErrorCallback {
    fun onSuccess()
}
