/*
 * Declares the SDK's public surface: connecting to the PgConnect service, the scanner and the
 * display, receiving their events, and sending device commands. Event sources come in subscribe
 * and unsubscribe pairs that take listener interfaces. One-shot operations take a callback that
 * extends IPgErrorCallback, so a failure can be reported through onError with a PgError. Several
 * operations have two overloads: one takes plain data, the other a PgCommand that adds
 * PgCommandParams to that data. A few calls return a Boolean or a PgError directly instead of
 * using a callback.
 */
package de.valtalor.sdk

import android.content.Context

import de.valtalor.sdk.button.BlockPgTriggersParams
import de.valtalor.sdk.button.IBlockPgTriggersCallback
import de.valtalor.sdk.button.IButtonOutput
import de.valtalor.sdk.button.IPgTriggersUnblockedOutput
import de.valtalor.sdk.commands.PgCommand
import de.valtalor.sdk.configuration.IPgConfigProfileCallback
import de.valtalor.sdk.configuration.IPgGetConfigProfilesCallback
import de.valtalor.sdk.configuration.IPgScannerConfigurationChangeOutput
import de.valtalor.sdk.configuration.PgConfigProfile
import de.valtalor.sdk.display.IDisplayOutput
import de.valtalor.sdk.display.IPgSetScreenCallback
import de.valtalor.sdk.display.PgScreenData
import de.valtalor.sdk.scanner.IPgDeviceVisibilityCallback
import de.valtalor.sdk.scanner.IPgFeedbackCallback
import de.valtalor.sdk.scanner.IPgImageCallback
import de.valtalor.sdk.scanner.IPgScannerConfigCallback
import de.valtalor.sdk.scanner.IScannerOutput
import de.valtalor.sdk.scanner.PgImageConfig
import de.valtalor.sdk.scanner.PgPredefinedFeedback
import de.valtalor.sdk.scanner.PgScannerConfig
import de.valtalor.sdk.utils.IPgSetActivityGoalsCallback
import de.valtalor.sdk.workerperformance.PgActivityGoals

/**
 * Public API of the SDK, implemented by [PgManager].
 */
interface IPgManager {
    fun subscribeToServiceEvents(callback: IServiceOutput)

    fun unsubscribeFromServiceEvents(callback: IServiceOutput)

    fun isConnectedToService(): Boolean

    fun ensureConnectionToService(context: Context): Boolean

    fun subscribeToScans(callback: IScannerOutput)

    fun unsubscribeFromScans(callback: IScannerOutput)

    fun isConnectedToScanner(): Boolean

    fun startPairing(): Boolean

    fun startPairingFromPinnedActivity(context: Context): Boolean

    fun disconnectScanner(): Boolean

    fun triggerFeedback(predefinedFeedback: PgPredefinedFeedback, callback: IPgFeedbackCallback)

    /**
     * PgCommand form of the call above. Data types that implement IPgCommandData build a PgCommand
     * with toCommand, which uses default PgCommandParams unless others are given.
     */
    fun triggerFeedback(command: PgCommand<PgPredefinedFeedback>, callback: IPgFeedbackCallback)

    fun takeImage(config: PgImageConfig, timeoutMs: Int, callback: IPgImageCallback)

    /**
     * PgImageConfig implements IPgCommandData, so config.toCommand() builds the command this
     * overload takes.
     */
    fun takeImage(command: PgCommand<PgImageConfig>, callback: IPgImageCallback)

    fun setScannerConfig(config: PgScannerConfig, callback: IPgScannerConfigCallback)

    fun getScannerConfig(callback: IPgScannerConfigCallback)

    /**
     * Profile changes exist only in PgCommand form. The callback receives the resulting
     * PgConfigProfile through onConfigProfileChanged.
     */
    fun changeConfigProfile(command: PgCommand<PgConfigProfile>, callback: IPgConfigProfileCallback)

    fun getConfigProfiles(callback: IPgGetConfigProfilesCallback)

    fun subscribeToPgScannerConfigurationChanges(callback: IPgScannerConfigurationChangeOutput)

    fun unsubscribeFromPgScannerConfigurationChanges(callback: IPgScannerConfigurationChangeOutput)

    /**
     * A BlockPgTriggersParams built with null has block set to false and an empty trigger list, so
     * this same call also unblocks.
     */
    fun blockPgTrigger(command: PgCommand<BlockPgTriggersParams>, callback: IBlockPgTriggersCallback)

    fun subscribeToDisplayEvents(callback: IDisplayOutput)

    fun unsubscribeFromDisplayEvents(callback: IDisplayOutput)

    fun disconnectDisplay(): Boolean

    fun isConnectedToDisplay(): Boolean

    fun subscribeToButtonPresses(callback: IButtonOutput)

    fun unsubscribeFromButtonPresses(callback: IButtonOutput)

    /**
     * This subscription reports when the triggers become unblocked; blockPgTrigger's callback
     * reports the block command's own outcome.
     */
    fun subscribeToPgTriggersUnblocked(callback: IPgTriggersUnblockedOutput)

    fun unsubscribeFromPgTriggersUnblocked(callback: IPgTriggersUnblockedOutput)

    fun setScreen(data: PgScreenData, callback: IPgSetScreenCallback)

    fun setScreen(command: PgCommand<PgScreenData>, callback: IPgSetScreenCallback)

    /**
     * This overload takes durationMs next to the data; the PgCommand overload below has no
     * duration parameter.
     */
    fun setNotificationScreen(data: PgScreenData, durationMs: Int, callback: IPgSetScreenCallback)

    fun setNotificationScreen(command: PgCommand<PgScreenData>, callback: IPgSetScreenCallback)

    /**
     * @return PgError when the dialog cannot be shown, null once it was started.
     */
    fun showPickDisplayOrientationDialog(context: Context): PgError?

    fun obtainDeviceVisibilityInfo(callback: IPgDeviceVisibilityCallback)

    fun setActivityGoals(command: PgCommand<PgActivityGoals>, callback: IPgSetActivityGoalsCallback)
}
