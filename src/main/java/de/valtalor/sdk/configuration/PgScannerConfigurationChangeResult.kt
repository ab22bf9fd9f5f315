package de.valtalor.sdk.configuration

/**
 * Notifies that a change in scanner configuration has been performed
 *
 * @param scannerConfigurationChangeStatus status of the scanner configuration change
 * @see [ScannerConfigurationChangeStatus]
 */
data class PgScannerConfigurationChangeResult(
    val scannerConfigurationChangeStatus: ScannerConfigurationChangeStatus
)
