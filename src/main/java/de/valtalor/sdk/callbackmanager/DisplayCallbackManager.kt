/*
 * Relays display connection events to registered IDisplayOutput listeners through the base class's
 * asynchronous notification path.
 */
package de.valtalor.sdk.callbackmanager

import de.valtalor.sdk.ConnectionStatus
import de.valtalor.sdk.display.IDisplayOutput
import java.util.concurrent.ExecutorService
import java.util.logging.Logger

internal class DisplayCallbackManager(logger: Logger?, threadPoolExecutor: ExecutorService) :
    GenericCallbackManager<IDisplayOutput>(logger, threadPoolExecutor) {

    fun notifyOnDisplayConnected() {
        log("onScannerConnected")
        notifyCallbacks { it.onDisplayConnected() }
    }

    fun notifyOnDisplayDisconnected() {
        log("onScannerDisconnected")
        notifyCallbacks { it.onDisplayDisconnected() }
    }

    /**
     * Unlike connect and disconnect, state changes are not logged; every listener receives the
     * same state value on a pool thread.
     */
    fun notifyOnDisplayStateChanged(state: ConnectionStatus) {
        notifyCallbacks { it.onDisplayStateChanged(state) }
    }
}
