/*
 * Outcome of triggerFeedback: onSuccess, or onError with a PgError.
 */
package de.valtalor.sdk.scanner

import de.valtalor.sdk.IPgErrorCallback

interface IPgFeedbackCallback : IPgErrorCallback {
    fun onSuccess()
}
