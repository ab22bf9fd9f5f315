package de.valtalor.sdk.button

/**
 * Public interface for being told that the scanner triggers got unblocked.
 */
interface IPgTriggersUnblockedOutput {
    fun onPgTriggersUnblocked()
}
