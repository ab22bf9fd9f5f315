package de.valtalor.sdk

/**
 * Public interface for receiving the connection events of the PgConnect service.
 */
interface IServiceOutput {
    fun onServiceConnected()

    fun onServiceDisconnected()
}
