package de.valtalor.sdk.commands

/**
 * Container holding the [commandData] parameter of type [T], and generic configuration parameters [PgCommandParams]
 *
 * @param commandData the data parameter to push with the command, its type depends on the command you want to use
 * @param commandParams the [PgCommandParams] parameter to add to your command
 *
 * @see [PgCommandParams]
 */
data class PgCommand<out T> @JvmOverloads constructor(
    val commandData: T,
    val commandParams: PgCommandParams = PgCommandParams()
)
