/*
 * Holds a synchronized set of listeners of type T and lets subclasses broadcast events to them on
 * an executor, so notify calls return at once.
 */
package de.valtalor.sdk.callbackmanager

import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.logging.Level
import java.util.logging.Logger

internal abstract class GenericCallbackManager<T>(
    protected val logger: Logger?,
    protected val threadPoolExecutor: ExecutorService
) {
    private val callbackCollection: MutableSet<T> =
        Collections.synchronizedSet(mutableSetOf())

    fun add(callback: T) {
        // Set semantics reject duplicates by equals, so a listener added twice still receives each
        // event once.
        if (callbackCollection.add(callback))
            log("$callback registered")
        else
            log("$callback is already registered. Please call unsubscribeFromScans first.")
    }

    fun remove(callback: T) {
        callbackCollection.remove(callback)
        log("$callback removed from the list of subscribers.")
    }

    // Runs the action for every registered callback on the executor
    protected fun notifyCallbacks(action: (T) -> Unit) {
        // Copying the set under its lock, then iterating the copy outside it, lets listeners
        // subscribe or unsubscribe during delivery without ConcurrentModificationException.
        threadPoolExecutor.execute { synchronized(callbackCollection) { callbackCollection.toList() }.forEach { action(it) } }
    }

    protected fun log(message: String) {
        logger?.log(Level.INFO, message) ?: println(message)
    }
}
