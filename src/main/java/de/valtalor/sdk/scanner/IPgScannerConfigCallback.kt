/*
 * Outcome of setScannerConfig and getScannerConfig: the PgScannerConfig, or a PgError.
 */
package de.valtalor.sdk.scanner

import de.valtalor.sdk.IPgErrorCallback

interface IPgScannerConfigCallback : IPgErrorCallback {
    fun onScannerConfigSuccess(config: PgScannerConfig)
}
