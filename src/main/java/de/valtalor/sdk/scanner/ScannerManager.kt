/*
 * Keeps the older scanner API working by forwarding each IScannerManager call to one PgManager and
 * returning its result unchanged. Subscriptions, pairing, connection checks and service events all
 * go to the PgManager.
 */
package de.valtalor.sdk.scanner

import android.content.Context
import de.valtalor.sdk.IServiceOutput
import de.valtalor.sdk.PgManager
import java.util.logging.Logger

/**
 * Deprecated wrapper that delegates all calls to `PgManager`.
 */
@Deprecated("Please, use PgManager instead.")
class ScannerManager(
    private val pgManager: PgManager,
) : IScannerManager {
    /**
     * With no PgManager supplied, builds its own and passes the optional logger through to it.
     */
    constructor(logger: Logger? = null) : this(PgManager(logger = logger))

    override fun subscribeToScans(callback: IScannerOutput) {
        pgManager.subscribeToScans(callback)
    }

    override fun unsubscribeFromScans(callback: IScannerOutput) {
        pgManager.unsubscribeFromScans(callback)
    }

    override fun isConnectedToScanner(): Boolean = pgManager.isConnectedToScanner()

    override fun startPairing(): Boolean = pgManager.startPairing()

    override fun startPairingFromPinnedActivity(context: Context): Boolean = pgManager.startPairingFromPinnedActivity(context)

    /**
     * Forwards to disconnectScanner, so the scanner link is dropped and the result comes from
     * PgManager.
     */
    override fun disconnect(): Boolean = pgManager.disconnectScanner()

    override fun subscribeToServiceEvents(callback: IServiceOutput) {
        pgManager.subscribeToServiceEvents(callback)
    }

    override fun unsubscribeFromServiceEvents(callback: IServiceOutput) {
        pgManager.unsubscribeFromServiceEvents(callback)
    }

    override fun ensureConnectionToService(context: Context): Boolean = pgManager.ensureConnectionToService(context)

    /**
     * The debug flag is ignored, so connect behaves exactly like ensureConnectionToService with
     * the same context.
     */
    override fun connect(context: Context, debug: Boolean): Boolean = pgManager.ensureConnectionToService(context)

    override fun isConnectedToService(): Boolean = pgManager.isConnectedToService()
}
