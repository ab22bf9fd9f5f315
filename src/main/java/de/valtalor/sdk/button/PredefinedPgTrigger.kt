package de.valtalor.sdk.button

/**
 * Triggers known to the SDK, usable in [BlockPgTriggersParams].
 */
sealed class PredefinedPgTrigger {
    /**
     * A single click on the main button.
     */
    object DefaultPgTrigger : PredefinedPgTrigger()
}

fun PredefinedPgTrigger.convertToPgTrigger(): PgTrigger =
    when (this) {
        PredefinedPgTrigger.DefaultPgTrigger -> PgTrigger(PgButton.MainPgButton, PgGesture.SINGLE_CLICK)
    }
