package de.valtalor.sdk.button

/**
 * Public interface for receiving button presses.
 */
interface IButtonOutput {
    fun onButtonPressed(buttonPress: ButtonPress)
}
