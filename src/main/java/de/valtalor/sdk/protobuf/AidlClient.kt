/*
 * Keeps a two-way binder link to a companion app service. setup binds to it by explicit component.
 * Once onServiceConnected delivers the server interface, serviceCallback is registered so the
 * server can push Request bytes; these are parsed, handed to executeCommandHandler, and its
 * Response goes back as bytes. callServer goes the other way. isBound, serviceInterface and
 * boundContext track the link together, and registered IAidlClientCallbacks hear of connects and
 * disconnects. ensureConnectionToService stores a context so a lost service is bound again, while
 * disconnectFromCompanionApp clears it.
 */
package de.valtalor.sdk.protobuf

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.DeadObjectException
import android.os.IBinder
import android.os.RemoteException

import de.valtalor.aidlconnect.v1.IAidlConnectClient
import de.valtalor.aidlconnect.v1.IAidlConnectServer
import de.valtalor.aidlconnect.v1.proto.ApiObjects.Request
import de.valtalor.aidlconnect.v1.proto.ApiObjects.Response
import de.valtalor.aidlconnect.v1.sdk.aidl.interfaces.IExecuteCommandHandler
import de.valtalor.sdk.utils.Logger

internal class AidlClient : IAidlClient {
    /**
     * Must be assigned before the server first calls into serviceCallback, otherwise reading it
     * throws UninitializedPropertyAccessException.
     */
    override lateinit var executeCommandHandler: IExecuteCommandHandler

    private var serviceInterface: IAidlConnectServer? = null
    private var isBound = false
    /**
     * Set by ensureConnectionToService and cleared by disconnectFromCompanionApp; reconnect binds
     * again only while it is non-null.
     */
    private var contextToReconnect: Context? = null
    /**
     * Holds only a context whose bindService returned true, so a lost service is unbound through
     * the same context that bound it.
     */
    private var boundContext: Context? = null
    private val serverStateCallbacks: MutableSet<IAidlClientCallback> = mutableSetOf()
    private val serviceCallback = object : IAidlConnectClient.Stub() {
        // Runs when the server calls this client: the bytes become a Request, the handler builds a
        // Response, and its serialized form is the binder reply.
        override fun executeClientCommand(encodedObject: ByteArray): ByteArray {
            Logger.d(encodedObject)
            val request = Request.parseFrom(encodedObject)
            return this@AidlClient.executeCommandHandler.handleCommand(request).toByteArray()
        }
    }

    override fun isConnectedToCompanionApp(): Boolean {
        // True as soon as bindService succeeded, which can be before onServiceConnected has set
        // serviceInterface; callServer returns null in that gap.
        return isBound
    }

    override fun registerServerStateCallback(callback: IAidlClientCallback) {
        synchronized(serverStateCallbacks) {
            if (!serverStateCallbacks.contains(callback)) {
                serverStateCallbacks.add(callback)
            }
        }
    }

    override fun unregisterServerStateCallback(callback: IAidlClientCallback) {
        synchronized(serverStateCallbacks) {
            serverStateCallbacks.remove(callback)
        }
    }

    override fun connectToCompanionApp(context: Context): Boolean {
        // An already bound client returns false without binding again.
        if (!isBound) {
            setup(context)
            return true
        }
        return false
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Logger.d()
            this@AidlClient.serviceInterface = IAidlConnectServer.Stub.asInterface(service)
            try {
                // Connected callbacks are notified only if registerCallback returned without a
                // remote exception.
                serviceInterface?.let {
                    it.registerCallback(serviceCallback)
                    notifyServiceConnected()
                }
            } catch (e: DeadObjectException) {
                Logger.i("Remote server died.")
            } catch (e: RemoteException) {
                Logger.e("Service setup failed!", e)
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Logger.d("Service disconnected")
            serviceInterface = null
            // isBound is cleared before reconnect because setup returns early while it is still
            // true.
            unbindLostService()
            isBound = false
            notifyServiceDisconnected()
            reconnect()
        }

        override fun onBindingDied(name: ComponentName) {
            Logger.d("OnBinding Died")
            serviceInterface = null
            // Unlike onServiceDisconnected, this path never calls reconnect, so a died binding
            // stays down until the next connect call.
            unbindLostService()
            isBound = false
            notifyServiceDisconnected()
        }
    }

    private fun unbindLostService() {
        boundContext?.unbindService(serviceConnection)
        boundContext = null
    }

    private fun reconnect() {
        if (!isBound) {
            contextToReconnect?.let {
                setup(it)
            }
        }
    }

    override fun ensureConnectionToService(context: Context): Boolean {
        contextToReconnect = context
        return connectToCompanionApp(context)
    }

    private fun setup(context: Context) {
        if (isBound) {
            return
        }
        val i = Intent()
        i.component = ComponentName(PACKAGE_NAME_COMPANION, COMPANION_CLASS_NAME)
        this.isBound = context.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE)
        // boundContext is stored only on a successful bind, so unbindLostService never unbinds a
        // binding that failed.
        if (isBound) {
            boundContext = context
        }
    }

    private fun notifyServiceConnected() {
        // Callbacks are copied under the lock and invoked outside it, so a callback may register
        // or unregister without a ConcurrentModificationException.
        val callbacks = synchronized(serverStateCallbacks) { serverStateCallbacks.toList() }
        for (callback in callbacks) {
            callback.notifyOnServiceConnected()
        }
    }

    private fun notifyServiceDisconnected() {
        val callbacks = synchronized(serverStateCallbacks) { serverStateCallbacks.toList() }
        for (callback in callbacks) {
            callback.notifyOnServiceDisconnected()
        }
    }

    override fun callServer(requestContent: Request): Response? {
        // Returns null while no server interface is held; a RemoteException from the remote call
        // is not caught here.
        return serviceInterface?.let { Response.parseFrom(it.executeServerCommand(requestContent.toByteArray())) }
    }

    override fun disconnectFromCompanionApp(context: Context): Boolean {
        // Cleared first so that no later onServiceDisconnected can bind again through reconnect.
        contextToReconnect = null
        if (isBound) {
            try {
                // A failed unregister is only logged, and unbinding still goes ahead.
                serviceInterface?.unregisterCallback(serviceCallback)
            } catch (e: RemoteException) {
                Logger.i("Remote server died.")
            }
            context.unbindService(serviceConnection)
            boundContext = null
            // unbindService does not trigger onServiceDisconnected, so reset the state here
            isBound = false
            serviceInterface = null
            return true
        }
        return false
    }

    companion object {
        private const val PACKAGE_NAME_COMPANION = "de.valtalor.connect"
        private const val COMPANION_CLASS_NAME = "de.valtalor.core.sdk.SdkService"
    }
}
