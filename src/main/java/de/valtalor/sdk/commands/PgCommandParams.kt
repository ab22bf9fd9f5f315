package de.valtalor.sdk.commands

/**
 * Generic command configuration parameters passable to each pushed command
 *
 * @param replaceQueue set to `true` to flush the queue of pending commands, then replace them by this command
 * @see [PgCommand]
 */
data class PgCommandParams(val replaceQueue: Boolean = false)
