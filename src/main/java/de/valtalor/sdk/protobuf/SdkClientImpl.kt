/*
 * Receives protobuf request messages through ISdkClient, converts each into the SDK's own types
 * and passes the result to the matching PgManager notification. Every method returns the message
 * type's default instance, so the reply carries no data. Each call forwards its notification
 * before it returns. Apart from the constructor-supplied pgManager, no state is shared and no call
 * order is required.
 */
package de.valtalor.sdk.protobuf

import de.valtalor.aidlconnect.v1.proto.ApiObjects
import de.valtalor.sdk.ConnectionStatus
import de.valtalor.sdk.DeviceType
import de.valtalor.sdk.PgError
import de.valtalor.sdk.PgManager
import de.valtalor.sdk.configuration.PgScannerConfigurationChangeResult
import de.valtalor.sdk.configuration.ScannerConfigurationChangeStatus
import de.valtalor.sdk.utils.Logger

internal class SdkClientImpl(private val pgManager: PgManager) : ISdkClient {
    override fun scannerConfigurationChange(scannerConfigurationChange: ApiObjects.ScannerConfigurationChangeRequest): ApiObjects.ScannerConfigurationChangeResponse {
        val status = when (scannerConfigurationChange.statusCode) {
            ApiObjects.StatusCode.SUCCESS -> ScannerConfigurationChangeStatus.Success
            ApiObjects.StatusCode.NO_SCANNER_CONFIGURATION -> ScannerConfigurationChangeStatus.NoScannerConfiguration
            // UNRECOGNIZED gets its own branch because protobuf-java throws when getNumber is
            // called on it. The else branch below reads that number for every other unmatched code
            // and wraps it in PgError.
            ApiObjects.StatusCode.UNRECOGNIZED -> ScannerConfigurationChangeStatus.Unknown
            else -> ScannerConfigurationChangeStatus.Error(
                PgError(
                    scannerConfigurationChange.statusCode.number
                )
            )
        }

        pgManager.notifyOnPgScannerConfigurationChange(
            PgScannerConfigurationChangeResult(scannerConfigurationChangeStatus = status)
        )
        // Only the side effect on pgManager matters to the caller. The empty default instance just
        // completes the exchange.
        return ApiObjects.ScannerConfigurationChangeResponse.getDefaultInstance()
    }

    override fun triggersUnblocked(triggerUnblockedRequest: ApiObjects.TriggersUnblockedRequest): ApiObjects.TriggersUnblockedResponse {
        pgManager.notifyOnPgTriggersUnblocked()
        return ApiObjects.TriggersUnblockedResponse.getDefaultInstance()
    }

    override fun buttonPressed(buttonRequest: ApiObjects.ButtonPressedRequest): ApiObjects.ButtonPressedResponse {
        pgManager.notifyOnReceivedButtonPress(buttonRequest.buttonId)
        return ApiObjects.ButtonPressedResponse.getDefaultInstance()
    }

    override fun barcodeScanned(data: ApiObjects.BarcodeRequest): ApiObjects.BarcodeResponse {
        pgManager.notifyOnReceivedBarcode(data.value, data.symbology)
        return ApiObjects.BarcodeResponse.getDefaultInstance()
    }

    override fun setConnectionStatus(statusParameterObj: ApiObjects.StatusRequest): ApiObjects.StatusResponse {
        val status = when (statusParameterObj.status) {
            ApiObjects.StatusRequest.Status.CONNECTED -> ConnectionStatus.CONNECTED
            ApiObjects.StatusRequest.Status.DISCONNECTED -> ConnectionStatus.DISCONNECTED
            ApiObjects.StatusRequest.Status.CONNECTING -> ConnectionStatus.CONNECTING
            ApiObjects.StatusRequest.Status.ERROR -> ConnectionStatus.ERROR
            ApiObjects.StatusRequest.Status.RECONNECTING -> ConnectionStatus.RECONNECTING
            ApiObjects.StatusRequest.Status.SETTING_UP -> ConnectionStatus.SETTING_UP
            ApiObjects.StatusRequest.Status.SEARCHING -> ConnectionStatus.SEARCHING
            else -> {
                // An unknown connection state is logged and then reported as ERROR rather than
                // dropped, so listeners are still notified.
                Logger.e("received unrecognized connection state")
                ConnectionStatus.ERROR
            }
        }
        // Only DEVICE3 maps to Device3. Any other device type, including an unrecognized value, is
        // reported as Mark2.
        if (statusParameterObj.deviceType == ApiObjects.DeviceType.DEVICE3) {
            pgManager.onConnectionStateChanged(status, DeviceType.Device3)
        } else {
            pgManager.onConnectionStateChanged(status, DeviceType.Mark2)
        }
        return ApiObjects.StatusResponse.getDefaultInstance()
    }
}
