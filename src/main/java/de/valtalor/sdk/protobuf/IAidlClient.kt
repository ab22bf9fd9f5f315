package de.valtalor.sdk.protobuf

import android.content.Context

import de.valtalor.aidlconnect.v1.proto.ApiObjects.Request
import de.valtalor.aidlconnect.v1.proto.ApiObjects.Response
import de.valtalor.aidlconnect.v1.sdk.aidl.interfaces.IExecuteCommandHandler

/**
 * Connection to the companion app's service: binding, server state callbacks and calls to the
 * server. Requests from the server go to [executeCommandHandler].
 */
interface IAidlClient {
    var executeCommandHandler: IExecuteCommandHandler

    fun isConnectedToCompanionApp(): Boolean

    fun registerServerStateCallback(callback: IAidlClientCallback)

    fun unregisterServerStateCallback(callback: IAidlClientCallback)

    fun connectToCompanionApp(context: Context): Boolean

    fun ensureConnectionToService(context: Context): Boolean

    fun disconnectFromCompanionApp(context: Context): Boolean

    fun callServer(requestContent: Request): Response?
}
