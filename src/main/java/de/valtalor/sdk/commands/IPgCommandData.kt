package de.valtalor.sdk.commands

/**
 * Data that can be sent to the device as a [PgCommand].
 */
interface IPgCommandData<T> {
    /**
     * Wraps this data in a [PgCommand] with [commandParams].
     */
    @Suppress("UNCHECKED_CAST")
    fun toCommand(commandParams: PgCommandParams = PgCommandParams()): PgCommand<T> =
        PgCommand(this as T, commandParams)
}
