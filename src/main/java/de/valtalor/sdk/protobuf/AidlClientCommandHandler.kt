/*
 * Routes each incoming Request to the ISdkClient method that matches its bundle case, then wraps
 * that method's result in the same-named bundle of a new Response. For example, a Request carrying
 * a status bundle goes to setConnectionStatus. The Response it produces has only its status bundle
 * set.
 */
package de.valtalor.sdk.protobuf

import de.valtalor.aidlconnect.v1.proto.ApiObjects.Request
import de.valtalor.aidlconnect.v1.proto.ApiObjects.Response
import de.valtalor.aidlconnect.v1.sdk.aidl.exceptions.BadTypeException
import de.valtalor.aidlconnect.v1.sdk.aidl.interfaces.IExecuteCommandHandler

internal class AidlClientCommandHandler(
    private val implementation: ISdkClient
) : IExecuteCommandHandler {

    /**
     * Handle commands which are received by this client.
     * @param request the incoming wrapped payload
     * @return the response to the incoming request
     * @throws BadTypeException if no matching handler is found
     */
    override fun handleCommand(request: Request): Response {
        val builder = Response.newBuilder()
        // Any case not listed, including a Request with no bundle set, throws BadTypeException.
        // When this handler serves AidlClient, that exception escapes executeClientCommand.
        when (request.bundleCase) {
            Request.BundleCase.BARCODE_BUNDLE -> builder.setBarcodeBundle(
                implementation.barcodeScanned(request.barcodeBundle))
            Request.BundleCase.STATUS_BUNDLE -> builder.setStatusBundle(
                implementation.setConnectionStatus(request.statusBundle))
            Request.BundleCase.BUTTON_PRESSED_BUNDLE -> builder.setButtonPressedBundle(
                implementation.buttonPressed(request.buttonPressedBundle))
            Request.BundleCase.TRIGGERS_UNBLOCKED_BUNDLE -> builder.setTriggersUnblockedBundle(
                implementation.triggersUnblocked(request.triggersUnblockedBundle))
            Request.BundleCase.SCANNER_CONFIGURATION_CHANGE_BUNDLE -> builder.setScannerConfigurationChangeBundle(
                implementation.scannerConfigurationChange(request.scannerConfigurationChangeBundle))
            else -> throw BadTypeException(request.bundleCase)
        }

        return builder.build()
    }
}
