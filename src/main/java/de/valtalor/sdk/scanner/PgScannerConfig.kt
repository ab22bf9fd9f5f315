/*
 * Carries one optional scanner setting; null means no value was given.
 */
package de.valtalor.sdk.scanner

data class PgScannerConfig(
    val isDefaultScanAckEnabled: Boolean? = null,
)
