/*
 * Turns SDK calls into protobuf Request messages, sends each one through aidlClient.callServer,
 * and converts the Response into a boolean, an SdkResultObject or callback calls. Each public
 * method checks aidlClient.isConnectedToCompanionApp before building a request; when that check
 * fails, no request is sent and a fixed result or error is returned. Every request carries one
 * bundle, and methods that take a PgCommand also attach a RequestHeader built from its
 * PgCommandParams. A response counts only when its bundleCase matches the request: some methods
 * enforce this with verifyReturnType, which throws, and others fall back to error code 0. The only
 * state is aidlClient, which must be assigned before any call.
 */
package de.valtalor.sdk.protobuf

import android.os.RemoteException

import de.valtalor.aidlconnect.v1.proto.ApiObjects
import de.valtalor.aidlconnect.v1.sdk.aidl.exceptions.BadTypeException
import de.valtalor.sdk.DeviceType
import de.valtalor.sdk.PgError
import de.valtalor.sdk.button.BlockPgTriggersParams
import de.valtalor.sdk.button.PgButton
import de.valtalor.sdk.button.PgGesture
import de.valtalor.sdk.button.PgTrigger
import de.valtalor.sdk.button.convertToPgTrigger
import de.valtalor.sdk.commands.PgCommand
import de.valtalor.sdk.commands.PgCommandParams
import de.valtalor.sdk.configuration.PgConfigProfile
import de.valtalor.sdk.display.PgScreenData
import de.valtalor.sdk.display.RefreshType
import de.valtalor.sdk.scanner.DeviceVisibilityInfo
import de.valtalor.sdk.scanner.IPgDeviceVisibilityCallback
import de.valtalor.sdk.scanner.IPgFeedbackCallback
import de.valtalor.sdk.scanner.IPgImageCallback
import de.valtalor.sdk.scanner.ImageResolution
import de.valtalor.sdk.scanner.PgImage
import de.valtalor.sdk.scanner.PgImageConfig
import de.valtalor.sdk.scanner.PgPredefinedFeedback
import de.valtalor.sdk.scanner.PgScannerConfig
import de.valtalor.sdk.utils.IPgSetActivityGoalsCallback
import de.valtalor.sdk.utils.SdkResultObject
import de.valtalor.sdk.workerperformance.PgActivityGoals

import java.security.spec.InvalidParameterSpecException

import kotlin.Unit

/**
 * Holds no state besides aidlClient and reports status codes in three ways: a boolean, an
 * SdkResultObject whose errorCode is the response statusCode number, or a callback whose onError
 * gets a PgError built from that number.
 */
class SdkServer : ISdkServerMethods {

    /**
     * Must be assigned before any method runs, because reading an unassigned lateinit property
     * throws UninitializedPropertyAccessException.
     */
    override lateinit var aidlClient: IAidlClient

    /**
     * Returns nothing and does nothing when there is no app connection; a null response or one
     * with a different bundle case makes verifyReturnType throw RemoteException or
     * BadTypeException to the caller.
     */
    override fun disconnect(deviceType: DeviceType) {
        if (aidlClient.isConnectedToCompanionApp()) {
            val request = ApiObjects.Request.newBuilder().apply {
                disconnectBundle = ApiObjects.DisconnectRequest.newBuilder().apply {
                    setDeviceType(deviceType.translateDeviceType())
                }.build()
            }.build()
            verifyReturnType(
                aidlClient.callServer(request),
                ApiObjects.Response.BundleCase.DISCONNECT_BUNDLE
            )
        }
    }

    /**
     * verifyReturnType throws before the flag is read if the response is missing or of another
     * case, so a false result means either no app connection or the server reporting not
     * connected.
     */
    override fun isConnectedToScanner(): Boolean =
        if (aidlClient.isConnectedToCompanionApp()) {
            // Sends the default IsConnectedRequest with no device type, whereas
            // isConnectedToDisplay sets DEVICE3 on the same request.
            val request = ApiObjects.Request.newBuilder()
                .apply { isConnectedBundle = ApiObjects.IsConnectedRequest.getDefaultInstance() }
                .build()
            val response = aidlClient.callServer(request)
            verifyReturnType(response, ApiObjects.Response.BundleCase.IS_CONNECTED_BUNDLE)
            response?.isConnectedBundle?.connected ?: false
        } else {
            false
        }

    /**
     * Returns true as soon as a START_PAIRING_BUNDLE comes back, without reading its contents; a
     * missing or mismatched response throws instead of returning false.
     */
    override fun startPairing(): Boolean =
        if (aidlClient.isConnectedToCompanionApp()) {
            val request = ApiObjects.Request.newBuilder().apply {
                startPairingBundle = ApiObjects.StartPairingRequest.getDefaultInstance()
            }.build()
            verifyReturnType(
                aidlClient.callServer(request),
                ApiObjects.Response.BundleCase.START_PAIRING_BUNDLE
            )
            true
        } else {
            false
        }

    override fun triggerFeedback(
        feedbackCommand: PgCommand<PgPredefinedFeedback>,
        callback: IPgFeedbackCallback
    ) {
        // The command is unpacked before the connection check, so feedback.id and params are read
        // even when no request is sent.
        val (feedback, params) = feedbackCommand
        if (aidlClient.isConnectedToCompanionApp()) {
            val request = ApiObjects.Request.newBuilder()
                .apply {
                    feedbackBundle = ApiObjects.TriggerFeedbackRequest.newBuilder()
                        .apply { predefinedFeedbackId = feedback.id }
                        .build()
                }
                .apply { header = headerFromParams(params) }
                .build()

            val response = aidlClient.callServer(request)
            // This gives three error paths: no app connection gives PgError(8), a null or
            // mismatched response gives PgError(0), and a non-SUCCESS status passes its own
            // number; for example, a status numbered 5 reaches onError as PgError(5).
            if (response != null && response.bundleCase == ApiObjects.Response.BundleCase.FEEDBACK_BUNDLE) {
                val feedbackResponse = response.feedbackBundle
                if (feedbackResponse.statusCode == ApiObjects.StatusCode.SUCCESS) {
                    callback.onSuccess()
                } else {
                    callback.onError(PgError(feedbackResponse.statusCode.number))
                }
            } else {
                callback.onError(PgError(0))
            }
        } else {
            callback.onError(PgError(8))
        }
    }

    /**
     * A null config still sends a ScannerConfigRequest, but with its config field left unset, as
     * configRequestFrom shows.
     */
    override fun updateScannerConfig(config: PgScannerConfig?): SdkResultObject<PgScannerConfig> {
        if (!aidlClient.isConnectedToCompanionApp()) {
            return SdkResultObject(errorCode = 8)
        }
        val request = configRequestFrom(config = config)
        val response = aidlClient.callServer(request)
        // A null response makes the safe call yield null, which never equals the expected case, so
        // absent and mismatched responses both end here; past this check the compiler treats
        // response as non-null.
        if (response?.bundleCase != ApiObjects.Response.BundleCase.SCANNER_CONFIG_BUNDLE) {
            // Missing or unexpected response
            return SdkResultObject(errorCode = 0)
        }
        val configResponse = response.scannerConfigBundle
        return if (configResponse.statusCode == ApiObjects.StatusCode.SUCCESS) {
            try {
                // configFromResponse can throw when the value is missing, and that is turned into
                // errorCode 0 instead of escaping to the caller.
                SdkResultObject(result = configFromResponse(configResponse.config))
            } catch (e: InvalidParameterSpecException) {
                SdkResultObject(errorCode = 0)
            }
        } else {
            SdkResultObject(errorCode = configResponse.statusCode.number)
        }
    }

    /**
     * Unlike blockPgTriggers, which reports 8, the not-connected case here uses errorCode 0
     * together with the message and a profile whose id is empty.
     */
    override fun changeConfigProfile(profileCommand: PgCommand<PgConfigProfile>): SdkResultObject<PgConfigProfile> {
        if (!aidlClient.isConnectedToCompanionApp()) {
            val falseProfile = PgConfigProfile("")
            return SdkResultObject(errorCode = 0, errorMessage = ERROR_NOT_CONNECTED_TO_APP, result = falseProfile)

        }
        val request = changeConfigProfileRequestFrom(profileCommand = profileCommand)
        val response = aidlClient.callServer(request)
        if (response?.bundleCase != ApiObjects.Response.BundleCase.CHANGE_CONFIG_PROFILE_BUNDLE) {
            // Missing or unexpected response
            return SdkResultObject(errorCode = 0)
        }
        val changeConfigProfileResponse = response.changeConfigProfileBundle

        val responseProfileId = changeConfigProfileResponse.profileId
        // Success needs both a SUCCESS status and a non-empty id; a SUCCESS reply with id "p1"
        // gives PgConfigProfile("p1", true), and any other outcome gives an empty-id profile plus
        // the status number.
        return if (changeConfigProfileResponse.statusCode != ApiObjects.StatusCode.SUCCESS || responseProfileId.isNullOrEmpty()) {
            val falseProfile = PgConfigProfile("")
            SdkResultObject(
                result = falseProfile,
                errorCode = changeConfigProfileResponse.statusCode.number
            )
        } else {
            val trueProfile = PgConfigProfile(responseProfileId, true)
            SdkResultObject(result = trueProfile)
        }
    }

    override fun getConfigProfiles(): SdkResultObject<Array<PgConfigProfile>> {
        if (!aidlClient.isConnectedToCompanionApp()) {
            // The not-connected result still carries an empty array, so callers can read result
            // without a null check in this case.
            return SdkResultObject(errorCode = 0, errorMessage = ERROR_NOT_CONNECTED_TO_APP, result = emptyArray())
        }
        val request = ApiObjects.Request.newBuilder().apply {
            getConfigProfilesBundle = ApiObjects.GetConfigProfilesRequest.getDefaultInstance()
        }.build()

        val response = aidlClient.callServer(request)
        if (response?.bundleCase != ApiObjects.Response.BundleCase.GET_CONFIG_PROFILES_BUNDLE) {
            // Missing or unexpected response
            return SdkResultObject(errorCode = 0)
        }
        val getConfigProfilesResponse = response.getConfigProfilesBundle

        // Each proto profile is copied into a PgConfigProfile keeping its id and isActive flag, in
        // the order the server sent them.
        val responseProfiles = getConfigProfilesResponse.configProfilesList
        return if (getConfigProfilesResponse.statusCode != ApiObjects.StatusCode.SUCCESS || responseProfiles == null) {
            SdkResultObject(
                result = emptyArray(),
                errorCode = getConfigProfilesResponse.statusCode.number
           )
        } else {
            val array = responseProfiles.map {
                PgConfigProfile(it.id, it.isActive)
            }.toTypedArray()
            SdkResultObject(result = array)
        }
    }

    /**
     * Only OptionalBool.TRUE maps to true; FALSE, and any other non-null value such as NOT_SET,
     * becomes false.
     */
    private fun configFromResponse(config: ApiObjects.ScannerConfig): PgScannerConfig {
        if (config.isDefaultScanAckEnabled == null) {
            throw InvalidParameterSpecException("Response config values must be set! No value received for isDefaultScanAckEnabled")
        }
        return PgScannerConfig(
                isDefaultScanAckEnabled = config.isDefaultScanAckEnabled == ApiObjects.OptionalBool.TRUE
            )
    }

    /**
     * With a null config, the let block is skipped and the request goes out with no ScannerConfig;
     * otherwise the flag is converted through optionalBooleanFor, so a null flag is sent as
     * NOT_SET.
     */
    private fun configRequestFrom(config: PgScannerConfig?): ApiObjects.Request {
        val configRequestBuilder = ApiObjects.ScannerConfigRequest.newBuilder().apply {
            config?.let {
                val configProtoBuilder = ApiObjects.ScannerConfig.newBuilder().apply {
                    this.isDefaultScanAckEnabled =
                        it.isDefaultScanAckEnabled.optionalBooleanFor()
                }
                this.config = configProtoBuilder.build()
            }
        }
        return ApiObjects.Request.newBuilder().apply {
            scannerConfigBundle = configRequestBuilder.build()
        }.build()
    }


    /**
     * Sends only the profile id from the command, plus a header built from the command's params.
     */
    private fun changeConfigProfileRequestFrom(profileCommand: PgCommand<PgConfigProfile>): ApiObjects.Request {
        val (profile, param) = profileCommand
        val changeProfile = ApiObjects.ChangeConfigProfileRequest.newBuilder().apply {
            profileId = profile.profileId
        }.build()
        val requestBuilder = ApiObjects.Request.newBuilder().apply {
            changeConfigProfileBundle = changeProfile
        }.apply {
            header = headerFromParams(param)
        }
        return requestBuilder.build()
    }

    /**
     * Builds one BlockTriggersRequest from the parameters; when block is false, both trigger lists
     * are sent empty and blockAll is false, so the request clears instead of sets.
     */
    override fun blockPgTriggers(blockPgTriggerCommand: PgCommand<BlockPgTriggersParams>): SdkResultObject<Unit> {
        if (!aidlClient.isConnectedToCompanionApp()) {
            return SdkResultObject(
                errorCode = 8,
                errorMessage = ERROR_NOT_CONNECTED_TO_APP
            )
        }

        val (blockPgTriggerParams, requestParams) = blockPgTriggerCommand

        var blockAll: Boolean
        var blocked: List<PgTrigger>
        if (blockPgTriggerParams.block) {
            blocked = blockPgTriggerParams.blockTriggers.map { it.convertToPgTrigger() }
            blockAll = false
            // An empty block list with block set to true means block everything: the request
            // carries a single MainPgButton SINGLE_CLICK trigger and blockAll set to true, so the
            // list is never empty when blockAll is on.
            if (blocked.isEmpty()) {
                blocked = listOf(
                    PgTrigger(
                        PgButton.MainPgButton,
                        PgGesture.SINGLE_CLICK
                    )
                )
                blockAll = true
            }
        } else {
            blocked = listOf()
            blockAll = false
        }

        val unblockedBy: List<PgTrigger>
        // Unblock triggers are only taken when blocking; with block false, any unblockByTriggers
        // given are ignored.
        if (blockPgTriggerParams.block) {
            unblockedBy = blockPgTriggerParams.unblockByTriggers.map { it.convertToPgTrigger() }
        } else {
            unblockedBy = listOf()
        }

        // Both lists are converted the same way, so each PgTrigger becomes one proto Trigger
        // holding the button id and the mapped gesture.
        val blockedAPI = blocked.map {
            ApiObjects.Trigger.newBuilder().apply {
                buttonId = it.button.buttonId
                gesture = it.gesture.toApiGesture()
            }.build()
        }

        val unblockedByAPI = unblockedBy.map {
            ApiObjects.Trigger.newBuilder().apply {
                buttonId = it.button.buttonId
                gesture = it.gesture.toApiGesture()
            }.build()
        }

        // A null or negative duration becomes 0, so -5 sends 0 and 3000 sends 3000; what 0 means
        // is left to the receiving side.
        val timeout = blockPgTriggerParams.durationMs?.takeIf { it >= 0 } ?: 0

        val requestBuilder = ApiObjects.Request.newBuilder().apply {
            blockTriggersBundle = ApiObjects.BlockTriggersRequest.newBuilder().apply {
                addAllBlocked(blockedAPI)
                addAllUnblockedBy(unblockedByAPI)
                blockingTimeoutMs = timeout
                this.blockAll = blockAll
            }.build()
        }.apply {
            header = headerFromParams(requestParams)
        }.build()

        val response = aidlClient.callServer(requestBuilder)
        // On a non-SUCCESS status the result is still Unit but carries the status number; only a
        // null or mismatched response gives code 0.
        return if (response?.bundleCase == ApiObjects.Response.BundleCase.BLOCK_TRIGGERS_BUNDLE) {
            if (response.blockTriggersBundle.statusCode == ApiObjects.StatusCode.SUCCESS) {
                SdkResultObject(Unit, null)
            } else {
                SdkResultObject(
                    result = Unit,
                    errorCode = response.blockTriggersBundle.statusCode.number
                )
            }
        } else {
            SdkResultObject(errorCode = 0)
        }
    }

    /**
     * Same error scheme as triggerFeedback: 8 without an app connection, 0 for a null or
     * mismatched response, otherwise the status number.
     */
    override fun obtainDeviceVisibilityInfo(callback: IPgDeviceVisibilityCallback) {
        if (!aidlClient.isConnectedToCompanionApp()) {
            callback.onError(PgError(8))
            return
        }

        val request = ApiObjects.Request.newBuilder().apply {
            obtainDeviceVisibilityInfoBundle = ApiObjects.DeviceVisibilityRequest.getDefaultInstance()
        }.build()

        val response = aidlClient.callServer(request)
        if (response?.bundleCase == ApiObjects.Response.BundleCase.RECEIVE_DEVICE_VISIBILITY_INFO_BUNDLE) {
            val bundle = response.receiveDeviceVisibilityInfoBundle
            if (bundle.statusCode == ApiObjects.StatusCode.SUCCESS) {
                // The seven bundle fields are passed by position, so their order must match the
                // DeviceVisibilityInfo constructor.
                callback.onDeviceVisibilityInfoObtained(
                    DeviceVisibilityInfo(
                        bundle.serialNumber, bundle.firmwareRevision,
                        bundle.batteryLevel, bundle.modelNumber, bundle.bceRevision,
                        bundle.manufacturer, bundle.appVersion
                    )
                )
            } else {
                callback.onError(PgError(bundle.statusCode.number))
            }
        } else {
            callback.onError(PgError(0))
        }
    }

    override fun setActivityGoals(command: PgCommand<PgActivityGoals>, callback: IPgSetActivityGoalsCallback) {
        if (!aidlClient.isConnectedToCompanionApp()) {
            callback.onError(PgError(8))
            return
        }

        // Only params are taken from the destructuring; the goal values are read from
        // command.commandData below.
        val (_, params) = command
        val request = ApiObjects.Request.newBuilder().apply {
            configureWorkerPerformanceGoalsBundle =
                ApiObjects.ConfigureWorkerPerformanceGoalsRequest.newBuilder().apply {
                    // The three goal values are copied as they are, with no range check on this
                    // side.
                    totalScans = command.commandData.totalScansGoal
                    totalSteps = command.commandData.totalStepsGoal
                    averageScanTime = command.commandData.avgScanSpeedGoal
                }.build()
        }.apply { header = headerFromParams(params) }.build()

        val response = aidlClient.callServer(request)
        if (response?.bundleCase == ApiObjects.Response.BundleCase.CONFIGURE_WORKER_PERFORMANCE_GOALS_BUNDLE) {
            val bundle = response.configureWorkerPerformanceGoalsBundle
            if (bundle.statusCode == ApiObjects.StatusCode.SUCCESS) {
                callback.onSuccess()
            } else {
                callback.onError(PgError(bundle.statusCode.number))
            }
        } else {
            callback.onError(PgError(0))
        }
    }

    /**
     * Reuses the pairing request with DEVICE3 and the given name; like startPairing, it returns
     * true once the expected case arrives and throws otherwise.
     */
    override fun connectDisplay(deviceName: String): Boolean =
        if (aidlClient.isConnectedToCompanionApp()) {
            val request = ApiObjects.Request.newBuilder().apply {
                startPairingBundle = ApiObjects.StartPairingRequest.newBuilder().apply {
                    deviceType = ApiObjects.DeviceType.DEVICE3
                    this.deviceName = deviceName
                }.build()
            }.build()
            verifyReturnType(
                aidlClient.callServer(request),
                ApiObjects.Response.BundleCase.START_PAIRING_BUNDLE
            )
            true
        } else {
            false
        }

    override fun isConnectedToDisplay(): Boolean =
        if (aidlClient.isConnectedToCompanionApp()) {
            val request = ApiObjects.Request.newBuilder()
                .apply {
                    isConnectedBundle = ApiObjects.IsConnectedRequest.newBuilder().apply {
                        deviceType = ApiObjects.DeviceType.DEVICE3
                    }.build()
                }
                .build()
            val response = aidlClient.callServer(request)
            verifyReturnType(response, ApiObjects.Response.BundleCase.IS_CONNECTED_BUNDLE)
            // True only when the reply names DEVICE3 and is connected; a reply for any other
            // device type counts as not connected.
            response?.isConnectedBundle?.deviceType == ApiObjects.DeviceType.DEVICE3 &&
                    response.isConnectedBundle.connected
        } else {
            false
        }

    override fun takeImage(imageCommand: PgCommand<PgImageConfig>, callback: IPgImageCallback) {
        val (config, params) = imageCommand
        // Validation runs before the connection check, so bad parameters give PgError(3) even with
        // no app connection and nothing is sent.
        if (!areImageParametersValid(config)) {
            callback.onError(PgError(3))
            return
        }
        if (aidlClient.isConnectedToCompanionApp()) {
            val request = ApiObjects.Request.newBuilder().apply {
                imageBundle = ApiObjects.ImageRequest.newBuilder().apply {
                    timeout = config.timeoutMs
                    this.config = ApiObjects.ImageRequest.ImageConfig.newBuilder()
                        .setJpegQuality(config.jpegQuality)
                        .setImageResolution(
                            when (config.resolution) {
                                ImageResolution.RESOLUTION_1280_960 -> ApiObjects.ImageRequest.ImageConfig.ImageResolution.HIGH
                                ImageResolution.RESOLUTION_640_480 -> ApiObjects.ImageRequest.ImageConfig.ImageResolution.MEDIUM
                                ImageResolution.RESOLUTION_320_240 -> ApiObjects.ImageRequest.ImageConfig.ImageResolution.LOW
                            }
                        )
                        .build()
                }
                    .build()
            }
                .apply { header = headerFromParams(params) }
                .build()

            val response = aidlClient.callServer(request)
            if (response != null && response.bundleCase == ApiObjects.Response.BundleCase.IMAGE_BUNDLE) {
                val imageResponse = response.imageBundle
                // Only a SUCCESS status reaches handleImage; any other status is reported through
                // onError with its own number.
                if (imageResponse.statusCode == ApiObjects.StatusCode.SUCCESS) {
                    val imageObj = imageResponse.image
                    handleImage(imageObj, callback)
                } else {
                    callback.onError(PgError(imageResponse.statusCode.number))
                }
            } else {
                callback.onError(PgError(0))
            }
        } else {
            callback.onError(PgError(8))
        }
    }

    /**
     * Copies every template field in list order, setting fieldId, header, content and headerRight
     * on each proto field.
     */
    override fun setScreen(setScreenCommand: PgCommand<PgScreenData>): SdkResultObject<Unit> {
        val (data, params) = setScreenCommand
        if (aidlClient.isConnectedToCompanionApp()) {
            val request = ApiObjects.Request.newBuilder()
                .apply {
                    setScreenBundle = ApiObjects.SetScreenRequest.newBuilder().apply {
                        templateId = data.templateId
                        durationMs = data.durationMs
                        refreshType = data.refreshType.translateRefreshType()
                        data.templateFields.forEach { field ->
                            addTemplateFields(
                                ApiObjects.SetScreenRequest.TemplateField.newBuilder().apply {
                                    fieldId = field.fieldId
                                    header = field.header
                                    content = field.content
                                    headerRight = field.headerRight
                                }.build()
                            )
                        }
                    }.build()
                }
                .apply { header = headerFromParams(params) }
                .build()

            val response = aidlClient.callServer(request)
            if (response?.bundleCase == ApiObjects.Response.BundleCase.SET_SCREEN_BUNDLE) {
                // A failure status also passes along the server's errorMessage, which none of the
                // other methods return.
                return if (response.setScreenBundle.statusCode == ApiObjects.StatusCode.SUCCESS) {
                    SdkResultObject(Unit, null, null)
                } else {
                    SdkResultObject(
                        result = null,
                        errorCode = response.setScreenBundle.statusCode.number,
                        errorMessage = response.setScreenBundle.errorMessage
                    )
                }
            }
        }
        // Reached both without an app connection and when the response is null or of another case,
        // so the not-connected message can also mean a bad reply.
        return SdkResultObject(
            result = null,
            errorCode = 0,
            errorMessage = ERROR_NOT_CONNECTED_TO_APP
        )
    }

    /**
     * The range 5 until 101 accepts quality 5 through 100, so 4 and 101 fail; the timeout must be
     * at least IMAGE_MODE_MINIMUM_TIMEOUT, so 999 fails and 1000 passes.
     */
    private fun areImageParametersValid(pgConfig: PgImageConfig): Boolean {
        val jpgQualityRange = 5 until 101
        return (pgConfig.jpegQuality in jpgQualityRange
                && pgConfig.timeoutMs >= IMAGE_MODE_MINIMUM_TIMEOUT)
    }

    /**
     * The protobuf ByteString is copied into a byte array, and width and height come from the
     * response, not from the requested resolution.
     */
    private fun handleImage(imageObj: ApiObjects.ImageResponse.Image, callback: IPgImageCallback) {
        val imgData = imageObj.imageData.toByteArray()
        callback.onImageReceived(
            PgImage(
                bytes = imgData,
                width = imageObj.width,
                height = imageObj.height
            )
        )
    }

    /**
     * Only replaceQueue is carried from the params into the header.
     */
    private fun headerFromParams(headerParams: PgCommandParams) =
        ApiObjects.RequestHeader.newBuilder()
            .setReplaceQueue(headerParams.replaceQueue)
            .build()

    /**
     * Throws rather than returns, so callers that use it never go on with a null or mismatched
     * response; a null response gives RemoteException and a wrong case gives BadTypeException
     * holding the case received.
     */
    private fun verifyReturnType(
        response: ApiObjects.Response?,
        bundleCase: ApiObjects.Response.BundleCase
    ) {
        if (response != null) {
            if (response.bundleCase != bundleCase) {
                throw BadTypeException(response.bundleCase)
            }
        } else {
            throw RemoteException("Did not get any response!")
        }
    }

    /**
     * Maps Mark2 to MARK2 and Device3 to DEVICE3; the when has no else, so a new DeviceType breaks
     * compilation until it is added here.
     */
    private fun DeviceType.translateDeviceType() =
        when (this) {
            DeviceType.Mark2 -> ApiObjects.DeviceType.MARK2
            DeviceType.Device3 -> ApiObjects.DeviceType.DEVICE3
        }

    /**
     * Keeps the difference between unset and false, which a plain Boolean field would lose: null
     * becomes NOT_SET.
     */
    private fun Boolean?.optionalBooleanFor(): ApiObjects.OptionalBool = when(this) {
        null -> ApiObjects.OptionalBool.NOT_SET
        true -> ApiObjects.OptionalBool.TRUE
        false -> ApiObjects.OptionalBool.FALSE
    }

    /**
     * Maps the three refresh types one to one by name.
     */
    private fun RefreshType.translateRefreshType() =
            when (this) {
                RefreshType.DEFAULT -> ApiObjects.SetScreenRequest.RefreshType.DEFAULT
                RefreshType.FULL_REFRESH -> ApiObjects.SetScreenRequest.RefreshType.FULL_REFRESH
                RefreshType.PARTIAL_REFRESH -> ApiObjects.SetScreenRequest.RefreshType.PARTIAL_REFRESH
            }

    /**
     * GESTURE_INVALID is passed through as its proto counterpart, not rejected.
     */
    private fun PgGesture.toApiGesture(): ApiObjects.Trigger.Gesture {
        return when (this) {
            PgGesture.GESTURE_INVALID -> ApiObjects.Trigger.Gesture.GESTURE_INVALID
            PgGesture.LONG_PRESS -> ApiObjects.Trigger.Gesture.LONG_PRESS
            PgGesture.SINGLE_CLICK -> ApiObjects.Trigger.Gesture.SINGLE_CLICK
            PgGesture.DOUBLE_CLICK -> ApiObjects.Trigger.Gesture.DOUBLE_CLICK
            PgGesture.TRIPLE_CLICK -> ApiObjects.Trigger.Gesture.TRIPLE_CLICK
        }
    }

    companion object {

        /**
         * Lowest accepted image timeout, compared in milliseconds against timeoutMs by
         * areImageParametersValid.
         */
        const val IMAGE_MODE_MINIMUM_TIMEOUT = 1000

        /**
         * Message attached to results when the connection check fails, and also to setScreen
         * results for null or mismatched responses.
         */
        const val ERROR_NOT_CONNECTED_TO_APP = "ERROR: Not connected to PgConnect app"
    }
}
