/*
 * Passes service connect and disconnect events to IServiceOutput subscribers through the base
 * class's notifyCallbacks, without logging. Its method names match those of IAidlClientCallback.
 */
package de.valtalor.sdk.callbackmanager

import de.valtalor.sdk.IServiceOutput
import java.util.concurrent.ExecutorService
import java.util.logging.Logger

internal class ServiceCallbackManager(logger: Logger?, threadPoolExecutor: ExecutorService) :
    GenericCallbackManager<IServiceOutput>(logger, threadPoolExecutor) {

    fun notifyOnServiceConnected() {
        notifyCallbacks { it.onServiceConnected() }
    }

    fun notifyOnServiceDisconnected() {
        notifyCallbacks { it.onServiceDisconnected() }
    }
}
