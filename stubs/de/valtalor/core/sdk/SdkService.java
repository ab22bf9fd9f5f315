/*
 * Stand-in for the service of the glove's companion app ValtaLor Connect (component
 * de.valtalor.connect / de.valtalor.core.sdk.SdkService), which can't be had here. The SDK's
 * AidlClient binds to it. It keeps the client that registers, answers the requests the app sends
 * (is connected, pairing, trigger blocks, feedback, screens) with a Response of the same bundle
 * case, and lets a run push what the glove would send to that client:
 * a barcode, a button press, triggers unblocked. No glove device is connected until pairing, unless
 * the run calls connectDevice first. It keeps every request it got, so a run can see what the glove was
 * told (screens, feedback, trigger blocks), and a run can have the display refuse the next screen.
 */
package de.valtalor.core.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;

import de.valtalor.aidlconnect.v1.IAidlConnectClient;
import de.valtalor.aidlconnect.v1.IAidlConnectServer;
import de.valtalor.aidlconnect.v1.proto.ApiObjects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class SdkService extends Service {
	private static final String TAG = "SdkService";

	private static final Set<ApiObjects.DeviceType> connectedDevices =
			Collections.synchronizedSet(EnumSet.noneOf(ApiObjects.DeviceType.class));
	private static volatile IAidlConnectClient client;
	private static final List<ApiObjects.Request> received = Collections.synchronizedList(new ArrayList<>());
	private static volatile String screenError;

	private final IAidlConnectServer.Stub binder = new IAidlConnectServer.Stub() {
		@Override
		public byte[] executeServerCommand(byte[] cmd) throws RemoteException {
			try {
				ApiObjects.Request request = ApiObjects.Request.parseFrom(cmd);
				received.add(request);
				return answer(request).toByteArray();
			} catch (InvalidProtocolBufferException e) {
				throw new RemoteException(e.toString());
			}
		}

		@Override
		public boolean registerCallback(IAidlConnectClient callback) {
			client = callback;
			return true;
		}

		@Override
		public boolean unregisterCallback(IAidlConnectClient callback) {
			if (client == null || client.asBinder() != callback.asBinder()) {
				return false;
			}
			client = null;
			return true;
		}
	};

	/** A started service knows no glove and no client yet. */
	@Override
	public void onCreate() {
		super.onCreate();
		connectedDevices.clear();
		client = null;
		received.clear();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * The glove device of this type is now connected; a registered client gets a STATUS CONNECTED
	 * push for it.
	 */
	public static void connectDevice(ApiObjects.DeviceType deviceType) throws RemoteException {
		connectedDevices.add(deviceType);
		if (client != null) {
			push(ApiObjects.Request.newBuilder().setStatusBundle(ApiObjects.StatusRequest.newBuilder()
					.setStatus(ApiObjects.StatusRequest.Status.CONNECTED).setDeviceType(deviceType)).build());
		}
	}

	/** Every request the service got, in order. */
	public static List<ApiObjects.Request> received() {
		synchronized (received) {
			return new ArrayList<>(received);
		}
	}

	/** The glove's display refuses the next screen with this message, as when it can't show it. */
	public static void failNextScreen(String message) {
		screenError = message;
	}

	public static void pushBarcode(String value, String symbology) throws RemoteException {
		push(ApiObjects.Request.newBuilder().setBarcodeBundle(ApiObjects.BarcodeRequest.newBuilder()
				.setValue(value).setSymbology(symbology)).build());
	}

	public static void pushButtonPress(int buttonId) throws RemoteException {
		push(ApiObjects.Request.newBuilder().setButtonPressedBundle(ApiObjects.ButtonPressedRequest.newBuilder()
				.setButtonId(buttonId)).build());
	}

	public static void pushTriggersUnblocked() throws RemoteException {
		push(ApiObjects.Request.newBuilder()
				.setTriggersUnblockedBundle(ApiObjects.TriggersUnblockedRequest.getDefaultInstance()).build());
	}

	private static void push(ApiObjects.Request request) throws RemoteException {
		client.executeClientCommand(request.toByteArray());
	}

	private static ApiObjects.Response answer(ApiObjects.Request request) {
		ApiObjects.Response.Builder response = ApiObjects.Response.newBuilder();
		switch (request.getBundleCase()) {
			case IS_CONNECTED_BUNDLE:
				ApiObjects.DeviceType deviceType = request.getIsConnectedBundle().getDeviceType();
				response.setIsConnectedBundle(ApiObjects.IsConnectedResponse.newBuilder()
						.setConnected(connectedDevices.contains(deviceType)).setDeviceType(deviceType));
				break;
			case START_PAIRING_BUNDLE:
				final ApiObjects.DeviceType pairedType = request.getStartPairingBundle().getDeviceType();
				// The device reports its connection after this answer, as the glove does once paired.
				new Handler(Looper.getMainLooper()).post(() -> {
					try {
						connectDevice(pairedType);
					} catch (RemoteException e) {
						Log.w(TAG, "Status push failed", e);
					}
				});
				response.setStartPairingBundle(ApiObjects.StartPairingResponse.getDefaultInstance());
				break;
			case BLOCK_TRIGGERS_BUNDLE:
				response.setBlockTriggersBundle(ApiObjects.BlockTriggersResponse.newBuilder()
						.setStatusCode(ApiObjects.StatusCode.SUCCESS));
				break;
			case FEEDBACK_BUNDLE:
				response.setFeedbackBundle(ApiObjects.TriggerFeedbackResponse.newBuilder()
						.setStatusCode(ApiObjects.StatusCode.SUCCESS));
				break;
			case SET_SCREEN_BUNDLE:
				String error = screenError;
				screenError = null;
				response.setSetScreenBundle(error == null
						? ApiObjects.SetScreenResponse.newBuilder().setStatusCode(ApiObjects.StatusCode.SUCCESS)
						: ApiObjects.SetScreenResponse.newBuilder().setStatusCode(ApiObjects.StatusCode.STATUS_UNSPECIFIED).setErrorMessage(error));
				break;
			default:
				// The app's glove jobs send no other request; the glove's own cases (barcode,
				// status, ...) are never sent to the service.
				break;
		}
		return response.build();
	}
}
