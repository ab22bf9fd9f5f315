/*
 * Outcome of takeImage: the PgImage, or onError with a PgError.
 */
package de.valtalor.sdk.scanner

import de.valtalor.sdk.IPgErrorCallback

interface IPgImageCallback : IPgErrorCallback {
    fun onImageReceived(image: PgImage)
}
