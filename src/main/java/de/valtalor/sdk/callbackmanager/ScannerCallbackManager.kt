/*
 * Forwards scanner events to IScannerOutput subscribers through the base class's notifyCallbacks;
 * the base class receives a logger, which may be null, and an ExecutorService. Connect and
 * disconnect events are logged first, while state changes and barcodes are not. State changes go
 * to onScannerStateChanged, which does nothing unless a subscriber overrides it.
 */
package de.valtalor.sdk.callbackmanager

import de.valtalor.sdk.ConnectionStatus
import de.valtalor.sdk.scanner.BarcodeScanResults
import de.valtalor.sdk.scanner.IScannerOutput
import java.util.concurrent.ExecutorService
import java.util.logging.Logger

internal class ScannerCallbackManager(logger: Logger?, threadPoolExecutor: ExecutorService) :
    GenericCallbackManager<IScannerOutput>(logger, threadPoolExecutor) {

    fun notifyOnScannerConnected() {
        log("onScannerConnected")
        notifyCallbacks { it.onScannerConnected() }
    }

    fun notifyOnScannerDisconnected() {
        log("onScannerDisconnected")
        notifyCallbacks { it.onScannerDisconnected() }
    }

    fun notifyOnScannerStateChanged(state: ConnectionStatus) {
        notifyCallbacks { it.onScannerStateChanged(state) }
    }

    fun notifyOnBarcodeReceived(scanResults: BarcodeScanResults) {
        notifyCallbacks { it.onBarcodeScanned(scanResults) }
    }
}
