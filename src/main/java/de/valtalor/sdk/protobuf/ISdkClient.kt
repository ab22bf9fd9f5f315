package de.valtalor.sdk.protobuf

import de.valtalor.aidlconnect.v1.proto.ApiObjects.BarcodeRequest
import de.valtalor.aidlconnect.v1.proto.ApiObjects.BarcodeResponse
import de.valtalor.aidlconnect.v1.proto.ApiObjects.ButtonPressedRequest
import de.valtalor.aidlconnect.v1.proto.ApiObjects.ButtonPressedResponse
import de.valtalor.aidlconnect.v1.proto.ApiObjects.ScannerConfigurationChangeRequest
import de.valtalor.aidlconnect.v1.proto.ApiObjects.ScannerConfigurationChangeResponse
import de.valtalor.aidlconnect.v1.proto.ApiObjects.StatusRequest
import de.valtalor.aidlconnect.v1.proto.ApiObjects.StatusResponse
import de.valtalor.aidlconnect.v1.proto.ApiObjects.TriggersUnblockedRequest
import de.valtalor.aidlconnect.v1.proto.ApiObjects.TriggersUnblockedResponse

/**
 * Receives each request the service sends, one method per bundle kind, as dispatched by
 * AidlClientCommandHandler. Whatever a method returns is built into the Response, serialized, and
 * returned as the reply to the service's call. AidlClient invokes this from its binder callback,
 * so these methods run on a binder thread. An exception thrown here ends that call and no Response
 * is sent.
 */
internal interface ISdkClient {
    /**
     * Called when a barcode has been scanned.
     *
     * @param data wrapper object which holds the scanned barcode
     * @return [BarcodeResponse] object if the result was successfully transmitted to the target.
     */
    fun barcodeScanned(data: BarcodeRequest): BarcodeResponse

    /**
     * This will be triggered, after a PgKey has been pressed
     *
     * @param buttonRequest PressedButton wrapper object
     * @return [ButtonPressedResponse] object if the result was successfully transmitted to the target.
     */
    fun buttonPressed(buttonRequest: ButtonPressedRequest): ButtonPressedResponse

    /**
     * Updates the scanner configuration change
     * @param scannerConfigurationChange scanner config object
     * @return [ScannerConfigurationChangeResponse] object if the result was successfully transmitted to the target.
     */
    fun scannerConfigurationChange(scannerConfigurationChange: ScannerConfigurationChangeRequest): ScannerConfigurationChangeResponse

    /**
     * Called when the connection status has changed.
     *
     * @param statusParameterObj  wrapper object with current status
     * @return [StatusResponse] object if the result was successfully transmitted to the target.
     */
    fun setConnectionStatus(statusParameterObj: StatusRequest): StatusResponse

    /**
     * Called when triggers have been unblocked.
     * @param triggerUnblockedRequest wrapper object behind [TriggersUnblockedRequest]
     * @return [TriggersUnblockedResponse] object if the result was successfully transmitted to the target.
     */
    fun triggersUnblocked(triggerUnblockedRequest: TriggersUnblockedRequest): TriggersUnblockedResponse
}
