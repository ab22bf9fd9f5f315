/*
 * Hands each PgScannerConfigurationChangeResult to IPgScannerConfigurationChangeOutput subscribers
 * through the base class's notifyCallbacks. Unlike the scanner manager's connect events, nothing
 * is logged here.
 */
package de.valtalor.sdk.callbackmanager

import de.valtalor.sdk.configuration.IPgScannerConfigurationChangeOutput
import de.valtalor.sdk.configuration.PgScannerConfigurationChangeResult
import java.util.concurrent.ExecutorService
import java.util.logging.Logger

internal class ScannerConfigurationCallbackManager(logger: Logger?, threadPoolExecutor: ExecutorService) :
    GenericCallbackManager<IPgScannerConfigurationChangeOutput>(logger, threadPoolExecutor) {

    fun onScannerConfigurationChange(result: PgScannerConfigurationChangeResult) {
        notifyCallbacks { it.onScannerConfigurationChange(result) }
    }
}
