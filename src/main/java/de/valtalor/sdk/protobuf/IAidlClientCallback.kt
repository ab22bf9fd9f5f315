package de.valtalor.sdk.protobuf

/**
 * Told by [IAidlClient] when the companion app's service connects or disconnects.
 */
interface IAidlClientCallback {
    fun notifyOnServiceConnected()

    fun notifyOnServiceDisconnected()
}
