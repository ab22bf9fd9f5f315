/*
 * Outcome of blockPgTrigger: onBlockTriggersCommandSuccess, or onError with a PgError.
 */
package de.valtalor.sdk.button

import de.valtalor.sdk.IPgErrorCallback

interface IBlockPgTriggersCallback : IPgErrorCallback {
    fun onBlockTriggersCommandSuccess()
}
