/*
 * Bridges app code to the PgConnect service: outgoing requests go through sdkServer, which init
 * wires to the same AIDL binder, and incoming events arrive through SdkClientImpl and the
 * service-state callback before being fanned out to per-topic callback managers. Asynchronous
 * requests run on threadPoolExecutor through two wrappers. Each wrapper first checks the service
 * connection and, for scanner calls, the scanner connection, then turns any exception into
 * PgError(0). The wrappers report only failures and leave success reporting to the wrapped code.
 * Device connection changes are routed by device type to scanner or display listeners, and both
 * devices are forced to disconnected when the service goes away.
 */
package de.valtalor.sdk

import android.content.Context
import android.os.RemoteException

import de.valtalor.sdk.button.BlockPgTriggersParams
import de.valtalor.sdk.button.IBlockPgTriggersCallback
import de.valtalor.sdk.button.IButtonOutput
import de.valtalor.sdk.button.IPgTriggersUnblockedOutput
import de.valtalor.sdk.callbackmanager.ButtonCallbackManager
import de.valtalor.sdk.callbackmanager.DisplayCallbackManager
import de.valtalor.sdk.callbackmanager.PgTriggersUnblockedCallbackManager
import de.valtalor.sdk.callbackmanager.ScannerCallbackManager
import de.valtalor.sdk.callbackmanager.ScannerConfigurationCallbackManager
import de.valtalor.sdk.callbackmanager.ServiceCallbackManager
import de.valtalor.sdk.commands.PgCommand
import de.valtalor.sdk.configuration.IPgConfigProfileCallback
import de.valtalor.sdk.configuration.IPgGetConfigProfilesCallback
import de.valtalor.sdk.configuration.IPgScannerConfigurationChangeOutput
import de.valtalor.sdk.configuration.PgConfigProfile
import de.valtalor.sdk.configuration.PgScannerConfigurationChangeResult
import de.valtalor.sdk.display.IDisplayOutput
import de.valtalor.sdk.display.IPgSetScreenCallback
import de.valtalor.sdk.display.PgScreenData
import de.valtalor.sdk.protobuf.AidlClient
import de.valtalor.sdk.protobuf.AidlClientCommandHandler
import de.valtalor.sdk.protobuf.IAidlClient
import de.valtalor.sdk.protobuf.IAidlClientCallback
import de.valtalor.sdk.protobuf.ISdkServerMethods
import de.valtalor.sdk.protobuf.SdkClientImpl
import de.valtalor.sdk.protobuf.SdkServer
import de.valtalor.sdk.scanner.BarcodeScanResults
import de.valtalor.sdk.scanner.IPgDeviceVisibilityCallback
import de.valtalor.sdk.scanner.IPgFeedbackCallback
import de.valtalor.sdk.scanner.IPgImageCallback
import de.valtalor.sdk.scanner.IPgScannerConfigCallback
import de.valtalor.sdk.scanner.IScannerOutput
import de.valtalor.sdk.scanner.PgImageConfig
import de.valtalor.sdk.scanner.PgPredefinedFeedback
import de.valtalor.sdk.scanner.PgScannerConfig
import de.valtalor.sdk.scanner.utils.DisplayOrientationActivityHelper
import de.valtalor.sdk.scanner.utils.PairingActivityHelper
import de.valtalor.sdk.utils.IPgSetActivityGoalsCallback
import de.valtalor.sdk.workerperformance.PgActivityGoals

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.logging.Level
import java.util.logging.Logger

/**
 * Class responsible to communicate with the ValtaLor hardware through the PgConnect app.
 */
public class PgManager internal constructor(
    private var logger: Logger? = null,
    private val threadPoolExecutor: ExecutorService,
    private val binder: IAidlClient = AidlClient(),
    private val sdkServer: ISdkServerMethods = SdkServer(),
    private val scannerCallbackManager: ScannerCallbackManager = ScannerCallbackManager(logger, threadPoolExecutor),
    private val displayCallbackManager: DisplayCallbackManager = DisplayCallbackManager(logger, threadPoolExecutor),
    private val buttonCallbackManager: ButtonCallbackManager = ButtonCallbackManager(logger, threadPoolExecutor),
    private val pgTriggersUnblockedCallbackManager: PgTriggersUnblockedCallbackManager = PgTriggersUnblockedCallbackManager(logger, threadPoolExecutor),
    private val serviceCallbackManager: ServiceCallbackManager = ServiceCallbackManager(logger, threadPoolExecutor),
    private val scannerConfigurationCallbackManager: ScannerConfigurationCallbackManager = ScannerConfigurationCallbackManager(logger, threadPoolExecutor)
) : IPgManager, IAidlClientCallback {

    @JvmOverloads
    constructor(
        logger: Logger? = null,
        threadPoolExecutor: ExecutorService = Executors.newCachedThreadPool()
    ) : this(
        logger,
        threadPoolExecutor,
        AidlClient(),
        SdkServer(),
        ScannerCallbackManager(logger, threadPoolExecutor),
        DisplayCallbackManager(logger, threadPoolExecutor),
        ButtonCallbackManager(logger, threadPoolExecutor),
        PgTriggersUnblockedCallbackManager(logger, threadPoolExecutor),
        ServiceCallbackManager(logger, threadPoolExecutor),
        ScannerConfigurationCallbackManager(logger, threadPoolExecutor)
    )

    /**
     * Declared before the init block so it is already set when init runs, because Kotlin runs
     * property initializers and init blocks in declaration order. It receives this manager so
     * incoming service messages can reach the internal notify methods below.
     */
    private val interfaceImpl = SdkClientImpl(this)

    init {
        // Incoming commands from the service are decoded by this handler and passed to
        // interfaceImpl, which calls back into this manager.
        binder.executeCommandHandler = AidlClientCommandHandler(interfaceImpl)
        // Makes sdkServer send its requests over the same binder whose connection
        // isConnectedToService reports, so both sides see one connection.
        sdkServer.aidlClient = binder
        // Registers this manager to receive notifyOnServiceConnected and
        // notifyOnServiceDisconnected. Without this call, service subscribers and the device-state
        // refresh would never fire.
        binder.registerServerStateCallback(this)
    }

    /**
     * The service has been successfully connected.
     */
    @Throws(RemoteException::class)
    override fun notifyOnServiceConnected() {
        log("onServiceConnected")
        // Service subscribers hear about the connection before device state is pushed, so they can
        // react to the service first.
        serviceCallbackManager.notifyOnServiceConnected()
        log("Please be aware that you are using a trial version of the App/SDK.\nFuture productive versions require a one time internet connection in order to register and unlock your App/SDK.")
        // Pushes the current scanner and then display connection state, so listeners learn the
        // state even if they missed earlier change events. A RemoteException from the scanner
        // query propagates out of this method and skips the display update.
        updateScannerState()
        updateDisplayState()
    }

    /**
     * The service has disconnected.
     */
    override fun notifyOnServiceDisconnected() {
        log("onServiceDisconnected")
        // The device state cannot be queried once the service is gone. Both scanner and display
        // listeners therefore receive the disconnected callback and a DISCONNECTED state change,
        // even if a device was already disconnected.
        serviceCallbackManager.notifyOnServiceDisconnected()
        scannerCallbackManager.notifyOnScannerDisconnected()
        displayCallbackManager.notifyOnDisplayDisconnected()
        scannerCallbackManager.notifyOnScannerStateChanged(ConnectionStatus.DISCONNECTED)
        displayCallbackManager.notifyOnDisplayStateChanged(ConnectionStatus.DISCONNECTED)
    }

    /**
     * Subscription methods only add or remove listeners in the matching manager. They need no
     * service connection and can be called before connecting.
     */
    override fun subscribeToServiceEvents(callback: IServiceOutput) {
        serviceCallbackManager.add(callback)
    }

    override fun unsubscribeFromServiceEvents(callback: IServiceOutput) {
        serviceCallbackManager.remove(callback)
    }

    /**
     * Indicates if the binder is connected to ValtaLor PgConnect
     *
     * @return Boolean value if the ValtaLor PgConnect is connected
     */
    override fun isConnectedToService(): Boolean {
        // Reads the binder's own view of the link, with no remote call, so every wrapper can use
        // it as a cheap first check.
        return binder.isConnectedToCompanionApp()
    }

    /**
     * Ensures a connection to the PgConnect service.
     *
     * @param context Context used to bind to the service.
     * @return the result of the binder's connection attempt.
     */
    override fun ensureConnectionToService(context: Context): Boolean {
        log("connecting...")
        // Returns the binder's result directly. Connect and disconnect events still arrive later
        // through notifyOnServiceConnected and notifyOnServiceDisconnected.
        return binder.ensureConnectionToService(context)
    }

    override fun subscribeToScans(callback: IScannerOutput) {
        scannerCallbackManager.add(callback)
    }

    override fun unsubscribeFromScans(callback: IScannerOutput) {
        scannerCallbackManager.remove(callback)
    }

    override fun isConnectedToScanner(): Boolean {
        // Goes through sdkServer to the service, unlike isConnectedToService, which stays local.
        return sdkServer.isConnectedToScanner()
    }

    override fun startPairing(): Boolean {
        if (!isConnectedToService()) {
            log("Not connected to server. Make sure to call connect() first.")
        }
        // A RemoteException from the pairing request is logged and reported as false. Other
        // exceptions propagate to the caller.
        return try {
            sdkServer.startPairing()
        } catch (e: RemoteException) {
            log("Had an exception talking to the service $e")
            false
        }
    }

    override fun startPairingFromPinnedActivity(context: Context): Boolean {
        // Unlike startPairing, this variant stops with false when the service is not connected and
        // does not start the activity.
        if (!isConnectedToService()) {
            log("Not connected to server. Make sure to call ensureServiceConnection() first.")
            return false
        }
        PairingActivityHelper.startPairingActivity(context)
        // True means only that the pairing activity was started, not that pairing succeeded.
        return true
    }

    override fun disconnectScanner(): Boolean {
        if (!isConnectedToService()) {
            log("Not connected to server. Make sure to call ensureServiceConnection() first.")
            return false
        }

        // Returns true only when the service is connected, a scanner is connected, and the
        // disconnect call did not throw. Mark2 is the device type that onConnectionStateChanged
        // routes to scanner listeners.
        try {
            if (sdkServer.isConnectedToScanner()) {
                sdkServer.disconnect(DeviceType.Mark2)
                return true
            }
        } catch (e: RemoteException) {
            log("Had an exception talking to the service $e")
        }
        return false
    }

    override fun triggerFeedback(
        predefinedFeedback: PgPredefinedFeedback,
        callback: IPgFeedbackCallback
    ) {
        // Converts the preset into a command and reuses the command overload, so both overloads
        // share one code path.
        triggerFeedback(predefinedFeedback.toCommand(), callback)
    }

    override fun triggerFeedback(
        command: PgCommand<PgPredefinedFeedback>,
        callback: IPgFeedbackCallback
    ) {
        // The callback is passed through to sdkServer, which reports success. The wrapper only
        // reports errors, such as a missing service or scanner connection or a thrown exception.
        wrappedAsyncScannerApiExecution(callback) {
            sdkServer.triggerFeedback(command, callback)
        }
    }

    override fun takeImage(
        config: PgImageConfig,
        timeoutMs: Int,
        callback: IPgImageCallback
    ) {
        // Rebuilds the config so the timeout argument replaces config's own. For example, quality
        // and resolution come from config, while timeoutMs 5000 becomes the config's timeout.
        takeImage(
            PgImageConfig(config.jpegQuality, config.resolution, timeoutMs).toCommand(),
            callback
        )
    }

    override fun takeImage(
        command: PgCommand<PgImageConfig>,
        callback: IPgImageCallback
    ) {
        wrappedAsyncScannerApiExecution(callback) {
            sdkServer.takeImage(command, callback)
        }
    }

    override fun setScannerConfig(
        config: PgScannerConfig,
        callback: IPgScannerConfigCallback
    ) {
        // Both setScannerConfig and getScannerConfig share updateScannerConfig. The only
        // difference is that get passes null, which reads the configuration without changing it.
        updateScannerConfig(config, callback)
    }

    override fun getScannerConfig(callback: IPgScannerConfigCallback) {
        updateScannerConfig(null, callback)
    }

    /**
     * Helper function which updates the scanner configuration, or just builds a callback adapter to return
     * the current configuration, when used with a `null` scannerConfig
     */
    private fun updateScannerConfig(
        scannerConfig: PgScannerConfig?,
        callback: IPgScannerConfigCallback
    ) {
        // Needs a connected scanner. A non-null result is reported as success with the returned
        // configuration. A null result is reported as an error with errorCode, or 0 when no code
        // was sent.
        wrappedAsyncScannerApiExecution(callback) {
            val sdkResult = sdkServer.updateScannerConfig(scannerConfig)
            sdkResult.result?.let {
                callback.onScannerConfigSuccess(it)
            } ?: callback.onError(PgError(sdkResult.errorCode ?: 0))
        }
    }

    override fun changeConfigProfile(
        command: PgCommand<PgConfigProfile>,
        callback: IPgConfigProfileCallback
    ) {
        // Only the service must be connected, not a scanner. Cases: result present and no
        // errorCode gives onConfigProfileChanged; result present with errorCode 4 gives
        // onError(4); no result and no errorCode gives onError(0).
        wrappedAsyncApiExecution(callback) {
            val sdkResult = sdkServer.changeConfigProfile(command)
            sdkResult.result?.let {
                sdkResult.errorCode?.let { errorCode ->
                    callback.onError(PgError(errorCode))
                } ?: callback.onConfigProfileChanged(it)
            } ?: callback.onError(PgError(sdkResult.errorCode ?: 0))
        }
    }

    override fun getConfigProfiles(callback: IPgGetConfigProfilesCallback) {
        // Same outcome table as changeConfigProfile. An errorCode wins over a present result, and
        // a missing result with no code becomes error 0.
        wrappedAsyncApiExecution(callback) {
            val sdkResult = sdkServer.getConfigProfiles()
            sdkResult.result?.let {
                sdkResult.errorCode?.let { errorCode ->
                    callback.onError(PgError(errorCode))
                } ?: callback.onConfigProfilesReceived(it)
            } ?: callback.onError(PgError(sdkResult.errorCode ?: 0))
        }
    }

    override fun subscribeToPgScannerConfigurationChanges(
        callback: IPgScannerConfigurationChangeOutput
    ) {
        scannerConfigurationCallbackManager.add(callback)
    }

    override fun unsubscribeFromPgScannerConfigurationChanges(
        callback: IPgScannerConfigurationChangeOutput
    ) {
        scannerConfigurationCallbackManager.remove(callback)
    }

    override fun blockPgTrigger(
        command: PgCommand<BlockPgTriggersParams>,
        callback: IBlockPgTriggersCallback
    ) {
        // Needs a connected scanner. The returned result value is only checked for presence.
        // Success carries no data, and an errorCode still overrides a present result.
        wrappedAsyncScannerApiExecution(callback) {
            val sdkResult = sdkServer.blockPgTriggers(command)
            sdkResult.result?.let {
                sdkResult.errorCode?.let { errorCode ->
                    callback.onError(PgError(errorCode))
                } ?: callback.onBlockTriggersCommandSuccess()
            } ?: callback.onError(PgError(sdkResult.errorCode ?: 0))
        }
    }

    override fun subscribeToDisplayEvents(callback: IDisplayOutput) {
        displayCallbackManager.add(callback)
    }

    override fun unsubscribeFromDisplayEvents(callback: IDisplayOutput) {
        displayCallbackManager.remove(callback)
    }

    override fun disconnectDisplay(): Boolean {
        if (!isConnectedToService()) {
            log("Not connected to server. Make sure to call ensureServiceConnection() first.")
            return false
        }

        try {
            // Returns true only when the service is connected, a display is connected, and the
            // disconnect call did not throw. Device3 is the type that onConnectionStateChanged
            // routes to display listeners.
            if (sdkServer.isConnectedToDisplay()) {
                sdkServer.disconnect(DeviceType.Device3)
                return true
            }
        } catch (e: RemoteException) {
            log("Had an exception talking to the service $e")
        }
        return false
    }

    @Throws(RemoteException::class)
    override fun isConnectedToDisplay(): Boolean {
        // Not wrapped, so a RemoteException reaches the caller, as the @Throws annotation declares
        // for Java callers.
        return sdkServer.isConnectedToDisplay()
    }

    override fun subscribeToButtonPresses(callback: IButtonOutput) {
        buttonCallbackManager.add(callback)
    }

    override fun unsubscribeFromButtonPresses(callback: IButtonOutput) {
        buttonCallbackManager.remove(callback)
    }

    override fun subscribeToPgTriggersUnblocked(callback: IPgTriggersUnblockedOutput) {
        pgTriggersUnblockedCallbackManager.add(callback)
    }

    override fun unsubscribeFromPgTriggersUnblocked(callback: IPgTriggersUnblockedOutput) {
        pgTriggersUnblockedCallbackManager.remove(callback)
    }

    override fun setScreen(
        data: PgScreenData,
        callback: IPgSetScreenCallback
    ) {
        // Converts the data into a command and delegates, so direct and command-based calls behave
        // the same.
        setScreen(data.toCommand(), callback)
    }

    override fun setScreen(
        command: PgCommand<PgScreenData>,
        callback: IPgSetScreenCallback
    ) {
        // Only the service connection is checked, since a display call needs no scanner check. A
        // non-null result means success.
        wrappedAsyncApiExecution(callback) {
            val sdkResult = sdkServer.setScreen(command)
            if (sdkResult.result == null) {
                // An error code is forwarded only when a message also came with it. The message is
                // logged before reporting. Any other null result is logged generically and
                // reported as error 0.
                if (sdkResult.errorCode != null && sdkResult.errorMessage != null) {
                    log(sdkResult.errorMessage)
                    callback.onError(PgError(sdkResult.errorCode))
                } else {
                    log("Had an exception talking to the service")
                    callback.onError(PgError(0))
                }
            } else callback.onSuccess()
        }
    }

    override fun setNotificationScreen(
        data: PgScreenData,
        durationMs: Int,
        callback: IPgSetScreenCallback
    ) {
        // Rebuilds the screen data with the given duration, keeping template id, fields and
        // refresh type. A durationMs of 0 here fails the check in the command overload.
        setNotificationScreen(
            PgScreenData(data.templateId, data.templateFields, data.refreshType, durationMs).toCommand(),
            callback
        )
    }

    override fun setNotificationScreen(
        command: PgCommand<PgScreenData>,
        callback: IPgSetScreenCallback
    ) {
        // Runs on the caller's thread before anything is queued. A non-positive duration throws
        // IllegalArgumentException to the caller instead of reaching the callback.
        require(command.commandData.durationMs > 0) {
            "durationMs must be greater that 0"
        }
        wrappedAsyncApiExecution(callback) {
            // Sends through the same setScreen request as a normal screen. Only the positive
            // durationMs checked above tells the two apart.
            val sdkResult = sdkServer.setScreen(command)
            if (sdkResult.result == null) {
                if (sdkResult.errorCode != null && sdkResult.errorMessage != null) {
                    log(sdkResult.errorMessage)
                    callback.onError(PgError(sdkResult.errorCode))
                } else {
                    log("Had an exception talking to the service")
                    callback.onError(PgError(0))
                }
            } else callback.onSuccess()
        }
    }

    @Throws(RemoteException::class)
    override fun showPickDisplayOrientationDialog(context: Context): PgError? {
        // Runs synchronously on the caller's thread. The first failing check decides the error, so
        // with the service up but no scanner the result is 7 even if the display is also missing.
        // Error 8 is the same code the wrappers report when the service check fails.
        when {
            !isConnectedToService() -> {
                log("Should show PickDisplayOrientationDialog but not connected to PgConnect")
                return PgError(8)
            }
            !isConnectedToScanner() -> {
                log("Should show PickDisplayOrientationDialog but not connected to a device")
                return PgError(7)
            }
            !isConnectedToDisplay() -> {
                log("Should show PickDisplayOrientationDialog but not connected to a display device")
                return PgError(5)
            }
            else -> {
                log("Showing PickDisplayOrientationDialog")
                // Returns whatever the helper returns, which is presumably null when the activity
                // starts, since the method returns PgError?.
                return DisplayOrientationActivityHelper.startDisplayOrientationActivity(context)
            }
        }
    }

    override fun obtainDeviceVisibilityInfo(callback: IPgDeviceVisibilityCallback) {
        // sdkServer receives the callback and delivers the visibility result. The wrapper reports
        // only the service, scanner and exception errors.
        wrappedAsyncScannerApiExecution(callback) {
            sdkServer.obtainDeviceVisibilityInfo(callback)
        }
    }

    override fun setActivityGoals(
        command: PgCommand<PgActivityGoals>,
        callback: IPgSetActivityGoalsCallback
    ) {
        // All three goals must be positive. Validation runs on the caller's thread, and the first
        // failing goal calls onError(3) synchronously and returns. For example, totalStepsGoal 0
        // fails even when the other two goals are valid.
        val activityGoals = command.commandData
        if (activityGoals.totalStepsGoal <= 0) {
            log("totalStepsGoal must be a positive number")
            callback.onError(PgError(3))
            return
        }
        if (activityGoals.totalScansGoal <= 0) {
            log("totalScansGoal must be a positive number")
            callback.onError(PgError(3))
            return
        }
        if (activityGoals.avgScanSpeedGoal <= 0.0) {
            log("avgScanSpeedGoal must be a positive number")
            callback.onError(PgError(3))
            return
        }
        // Passes false so the call runs with only the service connected; the scanner check is
        // skipped.
        wrappedAsyncScannerApiExecution(callback, false) {
            sdkServer.setActivityGoals(command, callback)
        }
    }

    /**
     * A connectivity state of a ValtaLor device has changed.
     *
     * @param status The new connectivity state.
     * @param deviceType Connected device type.
     */
    internal fun onConnectionStateChanged(
        status: ConnectionStatus,
        deviceType: DeviceType
    ) {
        // Mark2 events go to scanner listeners and Device3 events go to display listeners. Any
        // other device type is dropped without logging.
        when (deviceType) {
            DeviceType.Mark2 -> {
                onScannerConnectionStateChanged(status)
            }
            DeviceType.Device3 -> {
                onDisplayConnectionStateChanged(status)
            }
            else -> {}
        }
    }

    /**
     * A barcode value has been scanned
     *
     * @param value Scanned barcode value.
     * @param symbology Scanned barcode symbology.
     */
    internal fun notifyOnReceivedBarcode(value: String?, symbology: String?) {
        log("received Barcode $value")
        // The value is logged first, even when null. A null barcode is then dropped, while a null
        // symbology is still forwarded with a non-null value.
        if (value != null) {
            val scanResults = BarcodeScanResults(
                barcodeContent = value,
                symbology = symbology
            )
            scannerCallbackManager.notifyOnBarcodeReceived(scanResults = scanResults)
        }
    }

    /**
     * A pressing of the ValtaLor Scanner button has been registered.
     *
     * @param buttonId Id of the button that has been pressed.
     */
    internal fun notifyOnReceivedButtonPress(buttonId: Int) {
        buttonCallbackManager.notifyOnReceivedButtonPress(buttonId)
    }

    /**
     * The scanner triggers got unblocked
     */
    internal fun notifyOnPgTriggersUnblocked() {
        pgTriggersUnblockedCallbackManager.notifyOnPgTriggersUnblocked()
    }

    /**
     * A configuration change has been applied on the scanner
     */
    internal fun notifyOnPgScannerConfigurationChange(
        scannerConfigurationChangeResult: PgScannerConfigurationChangeResult
    ) {
        // Forwards the service's result object unchanged to every configuration-change subscriber.
        scannerConfigurationCallbackManager.onScannerConfigurationChange(
            scannerConfigurationChangeResult
        )
    }

    private fun onScannerConnectionStateChanged(connectionStatus: ConnectionStatus) {
        // CONNECTED fires both the connected callback and a state change. DISCONNECTED, ERROR and
        // RECONNECTING each fire the disconnected callback plus a state change. CONNECTING,
        // SETTING_UP and SEARCHING fire only the state change. Any other status is ignored.
        when (connectionStatus) {
            ConnectionStatus.CONNECTED -> {
                log("scanner state: connected")
                scannerCallbackManager.notifyOnScannerConnected()
                scannerCallbackManager.notifyOnScannerStateChanged(ConnectionStatus.CONNECTED)
            }
            ConnectionStatus.CONNECTING -> {
                log("scanner state: connecting to a scanner")
                scannerCallbackManager.notifyOnScannerStateChanged(ConnectionStatus.CONNECTING)
            }
            ConnectionStatus.SETTING_UP -> {
                log("scanner state: setting up the process to start searching")
                scannerCallbackManager.notifyOnScannerStateChanged(ConnectionStatus.SETTING_UP)
            }
            ConnectionStatus.SEARCHING -> {
                log("scanner state: Started searching ('pairing')")
                scannerCallbackManager.notifyOnScannerStateChanged(ConnectionStatus.SEARCHING)
            }
            ConnectionStatus.DISCONNECTED -> {
                log("scanner state: disconnected")
                scannerCallbackManager.notifyOnScannerDisconnected()
                scannerCallbackManager.notifyOnScannerStateChanged(ConnectionStatus.DISCONNECTED)
            }
            ConnectionStatus.ERROR -> {
                log("scanner state: in error")
                scannerCallbackManager.notifyOnScannerDisconnected()
                scannerCallbackManager.notifyOnScannerStateChanged(ConnectionStatus.ERROR)
            }
            ConnectionStatus.RECONNECTING -> {
                log("scanner state: disconnected due to timeout or out of range, searching for reconnection")
                scannerCallbackManager.notifyOnScannerDisconnected()
                scannerCallbackManager.notifyOnScannerStateChanged(ConnectionStatus.RECONNECTING)
            }
            else -> {}
        }
    }

    private fun onDisplayConnectionStateChanged(connectionStatus: ConnectionStatus) {
        // Mirrors the scanner mapping for display listeners, with the same split between statuses
        // that also fire connected or disconnected callbacks and those that fire only a state
        // change.
        when (connectionStatus) {
            ConnectionStatus.CONNECTED -> {
                log("display state: connected")
                displayCallbackManager.notifyOnDisplayConnected()
                displayCallbackManager.notifyOnDisplayStateChanged(ConnectionStatus.CONNECTED)
            }
            ConnectionStatus.CONNECTING -> {
                log("display state: connecting to a scanner")
                displayCallbackManager.notifyOnDisplayStateChanged(ConnectionStatus.CONNECTING)
            }
            ConnectionStatus.SETTING_UP -> {
                log("display state: setting up the process to start searching")
                displayCallbackManager.notifyOnDisplayStateChanged(ConnectionStatus.SETTING_UP)
            }
            ConnectionStatus.SEARCHING -> {
                log("display state: Started searching ('pairing')")
                displayCallbackManager.notifyOnDisplayStateChanged(ConnectionStatus.SEARCHING)
            }
            ConnectionStatus.DISCONNECTED -> {
                log("display state: disconnected")
                displayCallbackManager.notifyOnDisplayDisconnected()
                displayCallbackManager.notifyOnDisplayStateChanged(ConnectionStatus.DISCONNECTED)
            }
            ConnectionStatus.ERROR -> {
                log("display state: in error")
                displayCallbackManager.notifyOnDisplayDisconnected()
                displayCallbackManager.notifyOnDisplayStateChanged(ConnectionStatus.ERROR)
            }
            ConnectionStatus.RECONNECTING -> {
                log("display state: disconnected due to timeout or out of range, searching for reconnection")
                displayCallbackManager.notifyOnDisplayDisconnected()
                displayCallbackManager.notifyOnDisplayStateChanged(ConnectionStatus.RECONNECTING)
            }
            else -> {}
        }
    }

    private fun log(message: String) {
        // Falls back to standard output when no logger was supplied, so messages are never
        // silently dropped.
        logger?.log(Level.INFO, message) ?: println(message)
    }

    /**
     * Notifies the scanner listeners of the current scanner connection state.
     */
    @Throws(RemoteException::class)
    private fun updateScannerState() {
        // Sends only the connected or disconnected callback, not a state change, so listeners get
        // a boolean-style refresh after the service connects.
        if (sdkServer.isConnectedToScanner()) {
            scannerCallbackManager.notifyOnScannerConnected()
        } else {
            scannerCallbackManager.notifyOnScannerDisconnected()
        }
    }

    /**
     * Notifies the display listeners of the current display connection state.
     */
    @Throws(RemoteException::class)
    private fun updateDisplayState() {
        // Same refresh as updateScannerState, applied to display listeners.
        if (sdkServer.isConnectedToDisplay()) {
            displayCallbackManager.notifyOnDisplayConnected()
        } else {
            displayCallbackManager.notifyOnDisplayDisconnected()
        }
    }

    /**
     * Helper function which wraps an API function to perform the following checks:
     * - Checks connection with PgConnect app
     * - Checks connection with PgConnect's scanner, if needed
     * - Catches any exceptions from the API call we are trying to make.
     * Only runs that function if all the checks pass. Otherwise notifies of the error to the callback.
     *
     * @param function the API function that will be executed upon checks passing
     * @param errorCallback callback used to notify of any encountered error
     */
    private fun wrappedAsyncScannerApiExecution(
        errorCallback: IPgErrorCallback?,
        needsScannerConnection: Boolean = true,
        function: () -> Unit
    ) {
        // Queues the work, so the caller returns at once and every callback fires on a pool
        // thread. Errors are reported only when errorCallback is non-null. A scanner call with no
        // scanner connected reports 7, while a missing service reports 8 without logging.
        threadPoolExecutor.execute wrappedFunction@ {
            if (!isConnectedToService()) {
                errorCallback?.onError(PgError(8))
                return@wrappedFunction
            }

            try {
                // The scanner check sits inside the try, so a RemoteException from the check is
                // also logged and reported as error 0 instead of escaping.
                if (needsScannerConnection && !sdkServer.isConnectedToScanner()) {
                    errorCallback?.onError(PgError(7))
                    return@wrappedFunction
                }
                function()
            } catch (e: Exception) {
                log("Had an exception talking to the service $e")
                errorCallback?.onError(PgError(0))
            }
        }
    }

    /**
     * Helper function which wraps an API function to perform the following checks:
     * - Checks connection with PgConnect app
     * - Catches any exceptions from the API call we are trying to make.
     * Only runs that function if all the checks pass. Otherwise notifies of the error to the callback.
     *
     * @param function the API function that will be executed upon checks passing
     * @param errorCallback callback used to notify of any encountered error
     */
    private fun wrappedAsyncApiExecution(errorCallback: IPgErrorCallback?, function: () -> Unit) {
        // Same flow as the scanner wrapper but without the scanner check. This variant also logs
        // ERROR_NOT_CONNECTED_TO_APP before reporting error 8.
        threadPoolExecutor.execute wrappedFunction@ {
            if (!isConnectedToService()) {
                log(ERROR_NOT_CONNECTED_TO_APP)
                errorCallback?.onError(PgError(8))
                return@wrappedFunction
            }
            try {
                function()
            } catch (e: Exception) {
                log("Had an exception talking to the service $e")
                errorCallback?.onError(PgError(0))
            }
        }
    }

    companion object {
        /**
         * Message logged by wrappedAsyncApiExecution when the service check fails.
         */
        const val ERROR_NOT_CONNECTED_TO_APP =
            "ERROR: Not connected to PgConnect app"
    }
}
