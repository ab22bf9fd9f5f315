/*
 * Lists the requests the SDK sends to the companion app's service through the aidlClient property.
 * IAidlClient.callServer answers each request with a Response, or null. Results come back in three
 * ways: some methods return an SdkResultObject directly, others report through a callback from the
 * public API, and connection queries return a Boolean.
 */
package de.valtalor.sdk.protobuf

import de.valtalor.sdk.DeviceType
import de.valtalor.sdk.button.BlockPgTriggersParams
import de.valtalor.sdk.commands.PgCommand
import de.valtalor.sdk.configuration.PgConfigProfile
import de.valtalor.sdk.display.PgScreenData
import de.valtalor.sdk.scanner.IPgDeviceVisibilityCallback
import de.valtalor.sdk.scanner.IPgFeedbackCallback
import de.valtalor.sdk.scanner.IPgImageCallback
import de.valtalor.sdk.scanner.PgImageConfig
import de.valtalor.sdk.scanner.PgPredefinedFeedback
import de.valtalor.sdk.scanner.PgScannerConfig
import de.valtalor.sdk.utils.IPgSetActivityGoalsCallback
import de.valtalor.sdk.utils.SdkResultObject
import de.valtalor.sdk.workerperformance.PgActivityGoals

/**
 * Requests the SDK sends to the companion app's service through [aidlClient].
 */
interface ISdkServerMethods {
    var aidlClient: IAidlClient

    /**
     * One disconnect serves both devices: DeviceType selects Mark2, the scanner, or Device3, the
     * display.
     */
    fun disconnect(deviceType: DeviceType)

    fun isConnectedToScanner(): Boolean

    fun startPairing(): Boolean

    fun triggerFeedback(feedbackCommand: PgCommand<PgPredefinedFeedback>, callback: IPgFeedbackCallback)

    /**
     * config is nullable here, while IPgManager.setScannerConfig takes a non-null one.
     */
    fun updateScannerConfig(config: PgScannerConfig?): SdkResultObject<PgScannerConfig>

    fun changeConfigProfile(profileCommand: PgCommand<PgConfigProfile>): SdkResultObject<PgConfigProfile>

    fun getConfigProfiles(): SdkResultObject<Array<PgConfigProfile>>

    fun blockPgTriggers(blockPgTriggerCommand: PgCommand<BlockPgTriggersParams>): SdkResultObject<Unit>

    fun obtainDeviceVisibilityInfo(callback: IPgDeviceVisibilityCallback)

    fun setActivityGoals(command: PgCommand<PgActivityGoals>, callback: IPgSetActivityGoalsCallback)

    fun connectDisplay(deviceName: String): Boolean

    fun isConnectedToDisplay(): Boolean

    fun takeImage(imageCommand: PgCommand<PgImageConfig>, callback: IPgImageCallback)

    fun setScreen(setScreenCommand: PgCommand<PgScreenData>): SdkResultObject<Unit>
}
