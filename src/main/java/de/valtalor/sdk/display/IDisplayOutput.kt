package de.valtalor.sdk.display

import de.valtalor.sdk.ConnectionStatus

/**
 * Public interface for receiving display events.
 */
interface IDisplayOutput {
    /**
     * Called when a [PgExtensionDevice] is connected to the host.
     */
    fun onDisplayConnected()

    /**
     * Called when an [PgExtensionDevice] is disconnected from the host.
     */
    fun onDisplayDisconnected()

    /**
     * Provides the current connection status of the [PgExtensionDevice].
     * @param status represents the current connection status of the [PgExtensionDevice].
     */
    fun onDisplayStateChanged(status: ConnectionStatus) {}
}
