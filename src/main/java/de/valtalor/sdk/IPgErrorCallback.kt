package de.valtalor.sdk

/**
 * Base of every asynchronous callback: receives the error when a call fails.
 */
interface IPgErrorCallback {
    fun onError(error: PgError)
}
