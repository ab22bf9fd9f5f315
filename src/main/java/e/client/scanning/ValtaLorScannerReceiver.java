/*
 * Connects the glove scanner SDK to the app: an SDK manager is created in the constructor, and
 * register and unregister tie event subscriptions, the service connection and the trigger block
 * state to the activity. Scans arrive through onBarcodeScanned and go straight to the client.
 * Extra information elements from the server become template screen data, optional feedback and a
 * stored double-click action, which a later button press sends to the external device listener.
 * SDK callbacks and setScannerEnabled set the flags for scanner connection, trigger block and
 * enabled state, and these flags decide whether block or unblock commands are sent.
 */
package e.client.scanning;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import de.valtalor.sdk.ConnectionStatus;
import de.valtalor.sdk.IPgManager;
import de.valtalor.sdk.IServiceOutput;
import de.valtalor.sdk.PgError;
import de.valtalor.sdk.PgManager;
import de.valtalor.sdk.button.BlockPgTriggersParams;
import de.valtalor.sdk.button.ButtonPress;
import de.valtalor.sdk.button.IBlockPgTriggersCallback;
import de.valtalor.sdk.button.IButtonOutput;
import de.valtalor.sdk.button.IPgTriggersUnblockedOutput;
import de.valtalor.sdk.button.PredefinedPgTrigger;
import de.valtalor.sdk.commands.PgCommand;
import de.valtalor.sdk.commands.PgCommandParams;
import de.valtalor.sdk.display.IPgSetScreenCallback;
import de.valtalor.sdk.display.PgScreenData;
import de.valtalor.sdk.display.PgTemplateField;
import de.valtalor.sdk.display.RefreshType;
import de.valtalor.sdk.scanner.BarcodeScanResults;
import de.valtalor.sdk.scanner.IPgFeedbackCallback;
import de.valtalor.sdk.scanner.IScannerOutput;
import de.valtalor.sdk.scanner.PgPredefinedFeedback;

import e.client.R;
import e.client.common.ScannerMode;
import e.client.extrainformation.IExternalDeviceEventListener;
import e.client.extrainformation.IExtraInformationEventListener;
import e.client.extrainformation.IExtraInformationRegistrar;
import e.client.util.Log;
import e.client.xml.DomHelper;

import java.util.concurrent.Executors;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * Bridges the ValtaLor SDK to the app: scans go to the client, server extra information goes to
 * the glove display, and the glove trigger is blocked or unblocked with the activity's lifecycle
 * and enabled state.
 */
public class ValtaLorScannerReceiver
		implements
			IScannerAdapter,
			IServiceOutput,
			IScannerOutput,
			IPgTriggersUnblockedOutput,
			IExtraInformationEventListener, IButtonOutput
	{
	private static final String TAG = "ValtaLorScannerReceiver";

	/**
	 * Template ids are read from the element's templateId attribute; getTemplateFields uses them
	 * to choose how many fields to fill and whether headers are kept.
	 */
	private static final String TemplateIdPG1 = "PG1";
	private static final String TemplateIdPG2 = "PG2";
	private static final String TemplateIdPG3 = "PG3";
	private static final String TemplateIdPG1A = "PG1A";
	private static final String TemplateIdPG1E = "PG1E";
	private static final String TemplateIdPG1I = "PG1I";
	private static final String TemplateIdPG1C = "PG1C";
	private static final String TemplateIdPG2E = "PG2E";
	private static final String TemplateIdPG2I = "PG2I";
	private static final String TemplateIdPG2C = "PG2C";
	/**
	 * Name of the child elements that each carry one display field, read by position 0, 1 and 2.
	 */
	private static final String ExtraInformationFieldName = "V1FIELD";
	/**
	 * Name of the child element that describes a button action, read by updatePossibleActions.
	 */
	private static final String ExtraInformationActionName = "V1ACTION";

	private static final String DoubleClickActionType="DoubleClick";
	/**
	 * Static, so the stored button name is shared by every instance; empty means no double-click
	 * action is pending, and resetStaticState clears it.
	 */
	private static String staticCurrentDoubleClickActionBtnName="";

	/* Members */
	private Activity _activity;
	/**
	 * Built with its own cached thread pool; UI work in this class is always posted with
	 * runOnUiThread rather than done in the calling thread.
	 */
	private final IPgManager _pgManager;
	/**
	 * Logger handed to the SDK manager; the handler added in the constructor forwards its records
	 * to the app log.
	 */
	private final Logger _pgManagerLogger = Logger.getLogger(TAG);
	private final IScannable _client;
	private IExternalDeviceEventListener _externalDeviceClient;
	private boolean _shallUseDisplay;
	private IExtraInformationRegistrar _extraInformationRegistrar;
	private final boolean _isPinnedMode;
	/**
	 * Set and cleared only by onScannerConnected and onScannerDisconnected; block and unblock
	 * commands are sent only while it is true.
	 */
	private boolean _isScannerConnected = false;
	/**
	 * Changes only in the success callbacks of blockTrigger and unblockTrigger, so it reflects the
	 * last confirmed command, not the last one sent.
	 */
	private boolean _isTriggerButtonBlocked = false;
	/**
	 * Last requested enabled state, kept even while no activity is registered.
	 */
	private boolean _isEnabled;
	private Handler _loggingHandler;

	public ValtaLorScannerReceiver(IScannable client, ScannerMode scannerMode, boolean shallUseDisplay, IExtraInformationRegistrar extraInformationRegistrar, IExternalDeviceEventListener externalDeviceClient)
	{
		_isPinnedMode = false;
		_pgManager = new PgManager(_pgManagerLogger, Executors.newCachedThreadPool());
		_client = client;
		_externalDeviceClient=externalDeviceClient;
		_shallUseDisplay = shallUseDisplay;
		_extraInformationRegistrar = extraInformationRegistrar;

		try
		{
			// _activity is still null here, so setScannerEnabled only records the state; because
			// _isEnabled starts false, the Off case returns at the equality check without changing
			// anything.
			if(scannerMode == ScannerMode.Off)
			{
				setScannerEnabled(false);
			}
			else
			{
				setScannerEnabled(true);
			}

			// Forwards SDK log records to the app log by level: SEVERE as error, WARNING as
			// warning, every other level as info; close and flush have nothing to release.
			_loggingHandler = new Handler()
			{
				@Override
				public void close() throws SecurityException
				{
				}

				@Override
				public void flush()
				{
				}

				@Override
				public void publish(LogRecord r)
				{
					if(r.getLevel() == Level.SEVERE)
					{
						Log.e(TAG, r.getMessage());
					}
					else if(r.getLevel() == Level.WARNING)
					{
						Log.w(TAG, r.getMessage());
					}
					else
					{
						Log.i(TAG, r.getMessage());
					}
				}

			};
			_pgManagerLogger.addHandler(_loggingHandler);
		}
		catch(Exception ex)
		{
			Log.e(TAG, "Error initializing!", ex);
		}
	}

	private void ensureConnectionToSdkScannerService()
	{
		// The boolean result is only logged; a false result leaves the receiver without a service
		// connection, and no retry follows.
		boolean connectionResult = this._pgManager.ensureConnectionToService(this._activity.getApplicationContext());

		if(connectionResult == true)
		{
			Log.i(TAG, "call to ensureConnectionToService was performed successfully");
		}
		else
		{
			Log.i(TAG, "call to ensureConnectionToService failed. The ValtaLor Connect service was not found. Probably because the ValtaLor Connect App is not installed.");
		}
	}

	private void connectToScanner()
	{
		// Without a service connection nothing can be paired, so the user gets a long toast and
		// the method stops.
		if(this._pgManager.isConnectedToService() == false)
		{
			String text = "Missing connection to ValtaLor Connect App";
			showToastMessage(text, true);
			Log.e(TAG, text);
			return;
		}

		// A scanner that is already connected needs no pairing, so the dialog appears only when
		// the service is up and no scanner is connected.
		if(this._pgManager.isConnectedToScanner() == true)
		{
			return;
		}

		showStartPairingDialog();
	}

	private void showStartPairingDialog()
	{
		try
		{
			// Dialogs must be built and shown on the UI thread, and this method is reached from
			// the SDK's onServiceConnected callback, so the work is posted with runOnUiThread.
			this._activity.runOnUiThread(new Runnable()
			{
			@Override
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
				builder.setCancelable(true);
				builder.setMessage(_activity.getString(R.string.valtalor_pair_scanner_message));
				builder.setTitle(_activity.getString(R.string.valtalor_pair_scanner_title));

				builder.setPositiveButton(_activity.getString(R.string.valtalor_pairing_start),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// Only the positive button starts pairing; cancelling leaves the
								// scanner unpaired until the next onServiceConnected offers the
								// dialog again.
								_pgManager.startPairing();
							}
						});

				builder.setNegativeButton(_activity.getString(R.string.valtalor_pairing_cancel),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
							}
						});

				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		}
		catch(Exception ex)
		{
			Log.e(TAG, "Error trying to pair scanner!", ex);
		}
	}

	private void showToastMessage(final String text, final boolean shallShowLongTime)
	{
		// Toasts are posted to the UI thread because callers include SDK error callbacks;
		// shallShowLongTime picks LENGTH_LONG over LENGTH_SHORT.
		_activity.runOnUiThread(new Runnable()
		{

		@Override
		public void run()
		{
			if(shallShowLongTime)
			{
				Toast.makeText(_activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(_activity.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		}
	});
	}

	private void subscribeToEvents()
	{
		try
		{
			// The display listener is registered only when the display is in use and a registrar
			// was given; the four SDK subscriptions below are made in every case.
			if(_shallUseDisplay == true)
			{
				if(_extraInformationRegistrar != null)
				{
					this._extraInformationRegistrar.registerListener(this);
				}
			}

			this._pgManager.subscribeToServiceEvents(this);
			this._pgManager.subscribeToScans(this);
			this._pgManager.subscribeToPgTriggersUnblocked(this);
			//The following line is to register to receive button press events
			this._pgManager.subscribeToButtonPresses(this);
		}
		catch(Exception ex)
		{
			Log.e(TAG, "Error subscribing to events!", ex);
		}
	}

	private void unsubscribeFromEvents()
	{
		try
		{
			// Unregisters from the registrar whenever one exists, even if the display flag kept it
			// from being registered.
			if(_extraInformationRegistrar != null)
			{
				_extraInformationRegistrar.unregisterListener(this);
			}

			this._pgManager.unsubscribeFromServiceEvents(this);
			this._pgManager.unsubscribeFromScans(this);
			this._pgManager.unsubscribeFromPgTriggersUnblocked(this);

			this._pgManager.unsubscribeFromButtonPresses(this);

		}
		catch(Exception ex)
		{
			Log.e(TAG, "Error unsubscribing from events!", ex);
		}
	}

	private void sendInformationToScreen(final PgScreenData screenData, final boolean isTemporary)
	{
		try
		{
			// Screens are dropped silently while no scanner is connected, and also when the SDK
			// reports no service or display connection.
			if(this._isScannerConnected == false)
			{
				return;
			}

			if(this._pgManager.isConnectedToService() == true && this._pgManager.isConnectedToDisplay() == true)
			{
				// isTemporary is passed through unchanged to the SDK command parameters.
				PgCommandParams pgCommandParams = new PgCommandParams(isTemporary);
				PgCommand<PgScreenData> pgCommand = screenData.toCommand(pgCommandParams);

				this._pgManager.setScreen(pgCommand, new IPgSetScreenCallback()
				{
				@Override
				public void onSuccess()
				{
				}

				@Override
				public void onError(PgError error)
				{
					if(error.getErrorCode() == 10)
					{
						//Error code 10 is only logged, not shown to the user
						Log.i(TAG, error.toString());
						return;
					}
					else
					{
						// Every other screen error is shown in a long toast, whereas feedback
						// errors use a short one.
						String text = "Setting the screen failed. Error: " + error;
						showToastMessage(text, true);
						Log.e(TAG, text);
					}
				}
			});
			}
		}
		catch(Exception ex)
		{
			Log.e(TAG, "Error sending text to scanner display!", ex);
		}
	}

	/**
	 * Trigger feedback for the scanner.
	 *
	 * @param type the feedback type.
	 */
	private void sendFeedback(final FeedbackType type, final boolean isTemporary)
	{
		try
		{
			final PgCommandParams pgCommandParams = new PgCommandParams(isTemporary);
			// None maps to the error feedback, so a None request still makes the scanner signal an
			// error; unlike screen updates, no connection check is made before sending.
			final PgPredefinedFeedback valtaLorSpecificFeedback = getValtaLorSpecificFeedback(type);
			final PgCommand<PgPredefinedFeedback> pgCommand = valtaLorSpecificFeedback.toCommand(pgCommandParams);

			this._pgManager.triggerFeedback(pgCommand, new IPgFeedbackCallback()
			{
			@Override
			public void onSuccess()
			{
			}

			@Override
			public void onError(PgError error)
			{
				if(error.getErrorCode() == 10)
				{
					//Error code 10 is only logged, not shown to the user
					Log.i(TAG, error.toString());
					return;
				}
				else
				{
					String text = "An Error occurred during triggerFeedback: " + error;
					showToastMessage(text, false);
					Log.e(TAG, text);
				}
			}
		});
		}
		catch(Exception ex)
		{
			Log.e(TAG, "Error sending feedback (error sound) to scanner!", ex);
		}
	}

	/**
	 * Info is produced only for the server-disconnect case, and None only for feedbackType values
	 * other than Success and Error.
	 */
	private enum FeedbackType
	{
		Success,
		Error,
		Info,
		None
	}

	private boolean hasFeedback(final Element element)
	{
		String feedbackTypeStr = DomHelper.getStringAttribute(element, "feedbackType", "");

		// Only the exact, case-sensitive strings Success and Error count, matching the two cases
		// that getFeedbackType recognises.
		boolean hasFeedback = feedbackTypeStr.equals("Success") || feedbackTypeStr.equals("Error");
		return hasFeedback;
	}

	private FeedbackType getFeedbackType(final Element element)
	{
		String feedbackTypeStr = DomHelper.getStringAttribute(element, "feedbackType", "");
		FeedbackType feedbackType = FeedbackType.None;

		if(feedbackTypeStr.equals("Success"))
		{
			feedbackType = FeedbackType.Success;
		}
		else if(feedbackTypeStr.equals("Error"))
		{
			feedbackType = FeedbackType.Error;
		}

		return feedbackType;
	}

	private PgPredefinedFeedback getValtaLorSpecificFeedback(FeedbackType feedbackType)
	{
		// Success and Error map to their SDK counterparts and Info to SPECIAL_1; None falls to the
		// default and becomes ERROR, with a debug log.
		switch(feedbackType)
		{
			case Success:
				return PgPredefinedFeedback.SUCCESS;

			case Error:
				return PgPredefinedFeedback.ERROR;

			case Info:
				return PgPredefinedFeedback.SPECIAL_1;

			default:
				Log.d(TAG, "getValtaLorSelectedFeedback: Nothing is selected, returning ERROR as default value.");
				return PgPredefinedFeedback.ERROR;
		}
	}

	/***********************************************************************************************
	 * Scanner helper methods
	 **********************************************************************************************/
	@Override
	public void onExtraInformation(final Element element)
	{
		try
		{
			// Steps run in a fixed order: the screen first, then feedback only for Success or
			// Error, and last the replacement of the stored double-click action; an exception
			// thrown out of any step skips the steps after it.
			sendExtraInformation(element, false);

			if(hasFeedback(element) == true)
			{
				sendFeedback(element, false);
			}
			updatePossibleActions(element);

		}
		catch(Exception ex)
		{
			Log.e(TAG, "Error in onSendExtraInformation()", ex);
		}
	}

	@Override
	public void onServerDisconnected()
	{
		// The disconnect screen uses a full refresh, whereas server extra information uses a
		// partial one; if the fields cannot be built, neither feedback nor screen is sent.
		PgScreenData screenData = getScreenDataForServerDisconnect(RefreshType.FULL_REFRESH);

		if(screenData == null)
		{
			return;
		}

		// Info feedback goes out even when no scanner is connected, while sendInformationToScreen
		// skips the screen in that case.
		sendFeedback(FeedbackType.Info, false);
		sendInformationToScreen(screenData, false);
	}

	private void sendExtraInformation(final Element element, boolean isTemporary)
	{
		// A null result means an unknown template id or a missing field element; the display is
		// then left as it is.
		PgScreenData screenData = getScreenData(element, RefreshType.PARTIAL_REFRESH);

		if(screenData == null)
		{
			return;
		}

		sendInformationToScreen(screenData, isTemporary);
	}

	private void sendFeedback(final Element element, boolean isTemporary)
	{
		FeedbackType feedbackType = getFeedbackType(element);

		sendFeedback(feedbackType, isTemporary);
	}

	private PgScreenData getScreenData(final Element element, final RefreshType refreshType)
	{
		String templateId = getTemplateId(element);

		PgTemplateField[] templateFields = getTemplateFields(element, templateId);

		if(templateFields == null)
		{
			return null;
		}

		PgScreenData screenData = new PgScreenData(templateId, templateFields, refreshType);

		return screenData;
	}

	private PgTemplateField[] getTemplateFields(final Element element, final String templateId)
	{
		try
		{
			// Single-field templates: the header stays blank and the line shows the content
			// trimmed to 80 bytes or, when the content is empty, the header trimmed to 40 bytes.
			if(templateId.equals(TemplateIdPG1A) || templateId.equals(TemplateIdPG1E) || templateId.equals(TemplateIdPG1I) || templateId.equals(TemplateIdPG1C))
			{
				Element field1 = DomHelper.getChildElementByName(element, ExtraInformationFieldName);

				if(field1 == null)
				{
					return null;
				}

				String content1 = getMaxChars(DomHelper.getStringAttribute(field1, "content", ""), 80);

				if(content1.isEmpty() == true)
				{
					content1 = getMaxChars(DomHelper.getStringAttribute(field1, "header", ""), 40);
				}

				PgTemplateField templateField1 = new PgTemplateField(1, "", content1);

				PgTemplateField[] templateFields = new PgTemplateField[]{ templateField1 };
				return templateFields;
			}
			else if(templateId.equals(TemplateIdPG2E) || templateId.equals(TemplateIdPG2I) || templateId.equals(TemplateIdPG2C))
			{
				Element field1 = DomHelper.getChildElementByName(element, ExtraInformationFieldName);

				if(field1 == null)
				{
					return null;
				}

				String content1 = getMaxChars(DomHelper.getStringAttribute(field1, "content", ""), 80);

				if(content1.isEmpty() == true)
				{
					content1 = getMaxChars(DomHelper.getStringAttribute(field1, "header", ""), 40);
				}

				Element field2 = DomHelper.getChildElementByNameAndIndex(element, ExtraInformationFieldName, 1);

				if(field2 == null)
				{
					return null;
				}

				String content2 = getMaxChars(DomHelper.getStringAttribute(field2, "content", ""), 80);

				if(content2.isEmpty() == true)
				{
					content2 = getMaxChars(DomHelper.getStringAttribute(field2, "header", ""), 40);
				}

				PgTemplateField templateField1 = new PgTemplateField(1, "", content1);
				PgTemplateField templateField2 = new PgTemplateField(2, "", content2);
				PgTemplateField[] templateFields = new PgTemplateField[]{ templateField1, templateField2 };
				return templateFields;
			}
			else if(templateId.equals(TemplateIdPG1))
			{
				Element field1 = DomHelper.getChildElementByName(element, ExtraInformationFieldName);

				if(field1 == null)
				{
					return null;
				}

				String header1 = getMaxChars(DomHelper.getStringAttribute(field1, "header", ""), 40);
				String content1 = getMaxChars(DomHelper.getStringAttribute(field1, "content", ""), 80);

				PgTemplateField templateField1 = new PgTemplateField(1, header1, content1);

				PgTemplateField[] templateFields = new PgTemplateField[]{ templateField1 };
				return templateFields;
			}
			else if(templateId.equals(TemplateIdPG2))
			{
				Element field1 = DomHelper.getChildElementByName(element, ExtraInformationFieldName);

				if(field1 == null)
				{
					return null;
				}

				String header1 = getMaxChars(DomHelper.getStringAttribute(field1, "header", ""), 40);
				String content1 = getMaxChars(DomHelper.getStringAttribute(field1, "content", ""), 80);

				Element field2 = DomHelper.getChildElementByNameAndIndex(element, ExtraInformationFieldName, 1);

				if(field2 == null)
				{
					return null;
				}

				String header2 = getMaxChars(DomHelper.getStringAttribute(field2, "header", ""), 40);
				String content2 = getMaxChars(DomHelper.getStringAttribute(field2, "content", ""), 80);

				PgTemplateField templateField1 = new PgTemplateField(1, header1, content1);
				PgTemplateField templateField2 = new PgTemplateField(2, header2, content2);
				PgTemplateField[] templateFields = new PgTemplateField[]{ templateField1, templateField2 };
				return templateFields;
			}
			else if(templateId.equals(TemplateIdPG3))
			{
				Element field1 = DomHelper.getChildElementByName(element, ExtraInformationFieldName);

				if(field1 == null)
				{
					return null;
				}

				String header1 = getMaxChars(DomHelper.getStringAttribute(field1, "header", ""), 40);
				String content1 = getMaxChars(DomHelper.getStringAttribute(field1, "content", ""), 80);

				Element field2 = DomHelper.getChildElementByNameAndIndex(element, ExtraInformationFieldName, 1);

				if(field2 == null)
				{
					return null;
				}

				String header2 = getMaxChars(DomHelper.getStringAttribute(field2, "header", ""), 40);
				String content2 = getMaxChars(DomHelper.getStringAttribute(field2, "content", ""), 80);

				// The third field is index 2; for example, templateId PG3 on an element with only
				// two V1FIELD children produces no screen.
				Element field3 = DomHelper.getChildElementByNameAndIndex(element, ExtraInformationFieldName, 2);

				if(field3 == null)
				{
					return null;
				}

				String header3 = getMaxChars(DomHelper.getStringAttribute(field3, "header", ""), 40);
				String content3 = getMaxChars(DomHelper.getStringAttribute(field3, "content", ""), 80);

				PgTemplateField templateField1 = new PgTemplateField(1, header1, content1);
				PgTemplateField templateField2 = new PgTemplateField(2, header2, content2);
				PgTemplateField templateField3 = new PgTemplateField(3, header3, content3);
				PgTemplateField[] templateFields = new PgTemplateField[]{ templateField1, templateField2, templateField3 };
				return templateFields;
			}
		}
		catch(Exception ex)
		{
			Log.e(TAG, "Error in getTemplateFields()", ex);
		}

		// Reached for any template id not listed above, including the empty id from a missing
		// attribute, and after an exception.
		return null;
	}

	private PgScreenData getScreenDataForServerDisconnect(RefreshType refreshType)
	{
		PgTemplateField[] templateFields = getTemplateFieldsForServerDisconnect();

		if(templateFields == null)
		{
			return null;
		}

		// Uses the two-field PG2 template with fixed text and blank headers.
		PgScreenData screenData = new PgScreenData(TemplateIdPG2, templateFields, refreshType);

		return screenData;
	}

	private PgTemplateField[] getTemplateFieldsForServerDisconnect()
	{
		try
		{
			PgTemplateField templateField1 = new PgTemplateField(1, "", "Demo App" + "\u00AE");
			PgTemplateField templateField2 = new PgTemplateField(2, "", "Example Company");

			PgTemplateField[] templateFields = new PgTemplateField[]{ templateField1, templateField2 };
			return templateFields;
		}
		catch(Exception ex)
		{
			Log.e(TAG, "Error in getTemplateFieldsForServerDisconnect()", ex);
		}

		return null;
	}

	/**
	 * Trims by encoded byte count rather than char count, using the platform default charset
	 * (UTF-8 on Android), and steps back one code point at a time so that a surrogate pair is
	 * never split. Example: for text of three two-byte characters and maxLength 4, 6 bytes exceed
	 * the limit, end goes from 3 to 2, the prefix is 4 bytes, and two characters are returned.
	 */
	private String getMaxChars(final String text, final int maxLength)
	{
		final byte[] bytes = text.getBytes();

		if(bytes.length > maxLength)
		{
			int end = text.length();
			// Each pass re-encodes the shortened prefix, so the cost grows with how far the text
			// must be cut.
			while(text.substring(0, end).getBytes().length > maxLength)
			{
				end = text.offsetByCodePoints(end, -1);
			}
			return text.substring(0, end);
		}

		return text;
	}

	private String getTemplateId(final Element element)
	{
		return DomHelper.getStringAttribute(element, "templateId", "");
	}

	private void updatePossibleActions(final Element element){

		//Reset static value for new extra information action
		staticCurrentDoubleClickActionBtnName="";

		// Only a DoubleClick action with its btnName is kept; any other actionType, or no V1ACTION
		// child, leaves the name empty, so button presses do nothing until new extra information
		// sets one.
		Element tempAction = DomHelper.getChildElementByName(element, ExtraInformationActionName);
		if(tempAction == null)
		{
			return;
		}
		String tempActionType = DomHelper.getStringAttribute(tempAction, "actionType", "");
		String tempActionBtnName = DomHelper.getStringAttribute(tempAction, "btnName", "");
		//TODO: At the moment only the following actions are considered with the highest priority
		//Maybe we should use a enum etc for the actionType
		if(tempActionType.equals(DoubleClickActionType)){
			staticCurrentDoubleClickActionBtnName = tempActionBtnName;
		}
	}
	private void blockTrigger(){
		// Blocks the default glove trigger; _isTriggerButtonBlocked turns true only in the success
		// callback, and on error it keeps its earlier value.
		_pgManager.blockPgTrigger(new PgCommand<BlockPgTriggersParams>(new BlockPgTriggersParams(PredefinedPgTrigger.DefaultPgTrigger.INSTANCE)),
				new IBlockPgTriggersCallback()
				{
					@Override
					public void onBlockTriggersCommandSuccess() {
						_isTriggerButtonBlocked=true;
						Log.d(TAG, "Blocking trigger success");
					}

					@Override
					public void onError(PgError error) {
						String text="Failed to block the trigger: "+error;
						Log.e(TAG, text);
					}
				}
		);
	}

	private void unblockTrigger(){
		// Unblocking calls blockPgTrigger with parameters that hold no trigger; the flag is
		// cleared only when the SDK confirms.
		_pgManager.blockPgTrigger(new PgCommand<BlockPgTriggersParams>(new BlockPgTriggersParams(null)) ,
				new IBlockPgTriggersCallback()
				{
					@Override
					public void onBlockTriggersCommandSuccess() {
						_isTriggerButtonBlocked=false;
						Log.d(TAG, "Unblocking trigger success");
					}

					@Override
					public void onError(PgError error) {
						String text="Failed to unblock the trigger: "+error;
						Log.e(TAG, text);
					}
				}
		);
	}

	/***********************************************************************************************
	 * IScannerAdapter methods
	 **********************************************************************************************/

	@Override
	public void register(Activity activity)
	{
		// The activity must be stored first, because ensureConnectionToSdkScannerService and every
		// UI helper read it.
		this._activity = activity;
		subscribeToEvents();
		ensureConnectionToSdkScannerService();

		// Unblocks only if a scanner is already known to be connected; otherwise
		// onScannerConnected unblocks when it arrives.
		if(this._isScannerConnected == true)
		{
			unblockTrigger();
		}
	}

	@Override
	public void unregister(Activity activity)
	{
		this._activity = activity;
		// Mirrors register in reverse: events are unsubscribed, and the trigger is blocked only if
		// a scanner is marked connected.
		unsubscribeFromEvents();
		ensureConnectionToSdkScannerService();

		if(this._isScannerConnected == true)
		{
			blockTrigger();
		}
	}

	@Override
	public void setScannerEnabled(final boolean isScannerEnabled)
	{
		// Repeated calls with the same value do nothing; for example, calling with true twice
		// sends at most one unblock.
		if(isScannerEnabled == _isEnabled)
		{
			return;
		}

		_isEnabled = isScannerEnabled;

		// Until an activity is registered, only the state is recorded and no command is sent.
		if(_activity == null)
		{
			return;
		}

		// Enabled unblocks and disabled blocks the trigger, in either case only while a scanner is
		// connected.
		if(isScannerEnabled == true)
		{
			if(this._isScannerConnected == true)
			{
				unblockTrigger();
			}
		}
		else
		{
			if(this._isScannerConnected == true)
			{
				blockTrigger();
			}
		}
	}

	/***********************************************************************************************
	 * IServiceOutput methods
	 **********************************************************************************************/

	@Override
	public void onServiceConnected()
	{
		Log.i(TAG, "Service is connecting");

		// Each service connection checks the scanner and offers pairing when none is connected.
		connectToScanner();

		Log.i(TAG, "Service is connected");
	}

	@Override
	public void onServiceDisconnected()
	{
		Log.i(TAG, "Service is disconnected");
	}

	/***********************************************************************************************
	 * IScannerOutput methods
	 **********************************************************************************************/

	@Override
	public void onBarcodeScanned(BarcodeScanResults data)
	{
		// The barcode content is handed to the client unchanged, with the second argument always
		// true.
		_client.fireScannerEvent(data.getBarcodeContent(), true);
	}

	@Override
	public void onScannerConnected()
	{
		// The flag is set before unblocking, so later register and setScannerEnabled calls treat
		// the scanner as connected.
		this._isScannerConnected = true;

		unblockTrigger();
	}

	@Override
	public void onScannerDisconnected()
	{
		// Only the connection flag is cleared; _isTriggerButtonBlocked keeps its value, and
		// onPgTriggersUnblocked does nothing while disconnected.
		this._isScannerConnected = false;
	}

	@Override
	public void onScannerStateChanged(ConnectionStatus connectionStatus)
	{
	}

	/***********************************************************************************************
	 * IPgTriggersUnblockedOutput methods
	 **********************************************************************************************/

	@Override
	public void onPgTriggersUnblocked()
	{
		Log.i(TAG, "onPgTriggersUnblocked event was catched");
		// When the SDK reports unblocked triggers while this receiver has a confirmed block, the
		// block is sent again, so the trigger stays blocked until unblockTrigger succeeds.
		if(this._isScannerConnected == true && this._isTriggerButtonBlocked == true)
		{
			blockTrigger();
		}
	}

	@Override
	public void onButtonPressed(ButtonPress button) {
		// Any button press counts, since the ButtonPress value is not inspected; the stored name
		// is sent with success feedback on every press until new extra information replaces or
		// clears it.
		if( ! this.staticCurrentDoubleClickActionBtnName.isEmpty()) {
			this._externalDeviceClient.onDoButtonDoubleClick(this.staticCurrentDoubleClickActionBtnName);
			sendFeedback(FeedbackType.Success, false);
		}
	}

	//Reset static value
	public static void resetStaticState() {
		// The static name outlives instances, so without this call a new receiver would act on a
		// double-click action left pending by an earlier one.
		staticCurrentDoubleClickActionBtnName = "";
	}

}
