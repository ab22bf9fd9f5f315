package de.valtalor.aidlconnect.v1.sdk.aidl.interfaces

import de.valtalor.aidlconnect.v1.proto.ApiObjects.Request
import de.valtalor.aidlconnect.v1.proto.ApiObjects.Response

/**
 * Handles a request the companion app's service sends to this client.
 */
interface IExecuteCommandHandler {
    fun handleCommand(request: Request): Response
}
