package de.valtalor.sdk.configuration

import de.valtalor.sdk.PgError

/**
 * Shows what was the result of the scanner configuration change request
 *
 * @see [PgScannerConfigurationChangeResult]
 */
sealed class ScannerConfigurationChangeStatus {
    /**
     * Scanner configuration has been successfully set
     */
    object Success : ScannerConfigurationChangeStatus()

    /**
     * No scanner has been connected during setting the scanner configuration
     */
    object NoScannerConfiguration : ScannerConfigurationChangeStatus()

    /**
     * Carries no cause, unlike Error; exhaustive when expressions over this sealed status must
     * still handle it.
     */
    object Unknown : ScannerConfigurationChangeStatus()

    /**
     * Some error has been encountered during setting the scanner configuration
     */
    data class Error(val cause: PgError) : ScannerConfigurationChangeStatus()
}
