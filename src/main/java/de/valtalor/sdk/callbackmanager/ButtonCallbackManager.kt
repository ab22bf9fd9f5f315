/*
 * Turns each received button id into a ButtonPress event for every registered IButtonOutput
 * listener.
 */
package de.valtalor.sdk.callbackmanager

import de.valtalor.sdk.button.ButtonPress
import de.valtalor.sdk.button.IButtonOutput
import java.util.concurrent.ExecutorService
import java.util.logging.Logger

internal class ButtonCallbackManager(logger: Logger?, threadPoolExecutor: ExecutorService) :
    GenericCallbackManager<IButtonOutput>(logger, threadPoolExecutor) {

    fun notifyOnReceivedButtonPress(buttonId: Int) {
        log("received buttonPress: $buttonId")
        // Each listener gets its own ButtonPress instance, delivered on the executor after this
        // method returns.
        notifyCallbacks { callback -> callback.onButtonPressed(ButtonPress(buttonId)) }
    }
}
