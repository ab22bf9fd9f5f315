package de.valtalor.sdk.scanner

import de.valtalor.sdk.ConnectionStatus

/**
 * Public interface for receiving scans and scanner events.
 */
interface IScannerOutput {
    fun onBarcodeScanned(data: BarcodeScanResults)

    fun onScannerConnected()

    fun onScannerDisconnected()

    fun onScannerStateChanged(status: ConnectionStatus) {}
}
