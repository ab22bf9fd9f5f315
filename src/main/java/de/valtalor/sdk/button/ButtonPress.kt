package de.valtalor.sdk.button

/**
 * A press of the button [buttonId] on the ValtaLor device.
 */
data class ButtonPress(val buttonId: Int)
