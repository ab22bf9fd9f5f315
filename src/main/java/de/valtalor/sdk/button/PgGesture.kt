/*
 * Gestures a button can make; PgTrigger pairs one with a PgButton.
 */
package de.valtalor.sdk.button

enum class PgGesture {
    GESTURE_INVALID,
    SINGLE_CLICK,
    DOUBLE_CLICK,
    TRIPLE_CLICK,
    LONG_PRESS
}
