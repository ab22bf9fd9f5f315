package de.valtalor.sdk.button

/**
 * A button of the ValtaLor device, identified by [buttonId].
 */
sealed class PgButton(val buttonId: Int) {
    /**
     * The main (trigger) button.
     */
    object MainPgButton : PgButton(1)
}
