/*
 * Scanner-only API covering scan subscriptions, pairing, service events and connection checks,
 * mirroring the matching IPgManager calls. It adds connect with a debug flag, and its disconnect
 * takes no device type.
 */
package de.valtalor.sdk.scanner

import android.content.Context
import de.valtalor.sdk.IServiceOutput

/**
 * API of the deprecated [ScannerManager].
 */
interface IScannerManager {
    fun subscribeToScans(callback: IScannerOutput)

    fun unsubscribeFromScans(callback: IScannerOutput)

    fun isConnectedToScanner(): Boolean

    fun startPairing(): Boolean

    fun startPairingFromPinnedActivity(context: Context): Boolean

    fun disconnect(): Boolean

    fun subscribeToServiceEvents(callback: IServiceOutput)

    fun unsubscribeFromServiceEvents(callback: IServiceOutput)

    fun ensureConnectionToService(context: Context): Boolean

    fun connect(context: Context, debug: Boolean): Boolean

    fun isConnectedToService(): Boolean
}
