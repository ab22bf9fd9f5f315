/*
 * Outcome of setActivityGoals: onSuccess, or onError with a PgError.
 */
package de.valtalor.sdk.utils

import de.valtalor.sdk.IPgErrorCallback

interface IPgSetActivityGoalsCallback : IPgErrorCallback {
    fun onSuccess()
}
