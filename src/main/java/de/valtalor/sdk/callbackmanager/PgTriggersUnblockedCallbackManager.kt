/*
 * Passes the triggers-unblocked event to IPgTriggersUnblockedOutput subscribers.
 * notifyOnPgTriggersUnblocked logs the event first, then hands onPgTriggersUnblocked to the base
 * class's notifyCallbacks.
 */
package de.valtalor.sdk.callbackmanager

import de.valtalor.sdk.button.IPgTriggersUnblockedOutput
import java.util.concurrent.ExecutorService
import java.util.logging.Logger

internal class PgTriggersUnblockedCallbackManager(logger: Logger?, threadPoolExecutor: ExecutorService) :
    GenericCallbackManager<IPgTriggersUnblockedOutput>(logger, threadPoolExecutor) {

    fun notifyOnPgTriggersUnblocked() {
        log("onPgTriggersUnblocked")
        notifyCallbacks { it.onPgTriggersUnblocked() }
    }
}
