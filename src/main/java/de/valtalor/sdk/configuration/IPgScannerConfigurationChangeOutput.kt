package de.valtalor.sdk.configuration

/**
 * Public interface for receiving scanner configuration changes.
 */
interface IPgScannerConfigurationChangeOutput {
    fun onScannerConfigurationChange(result: PgScannerConfigurationChangeResult)
}
