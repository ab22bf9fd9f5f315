package de.valtalor.sdk.scanner

import de.valtalor.sdk.commands.IPgCommandData

/**
 * Predefined feedback that can be sent to the device as a command, identified by [id].
 * How the feedback is shown is decided by the device.
 */
enum class PgPredefinedFeedback(val id: Int = 1) : IPgCommandData<PgPredefinedFeedback> {
    /**
     * Every entry sets its id explicitly, so the default of 1 is never used.
     */
    SUCCESS(1), ERROR(2), SPECIAL_1(3)
}
