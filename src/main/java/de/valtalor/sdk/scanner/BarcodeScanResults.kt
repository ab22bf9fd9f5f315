/*
 * Holds a scanned barcode's text and, if known, its symbology.
 */
package de.valtalor.sdk.scanner

data class BarcodeScanResults(
    val barcodeContent: String,
    val symbology: String? = null
)
