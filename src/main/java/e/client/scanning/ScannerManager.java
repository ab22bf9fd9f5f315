/*
 * Builds, keeps and tears down the scanner adapters for one activity, and turns keyboard-wedge key
 * events into barcodes. InitializeScannerSupport reads the scanner preferences and adds each
 * adapter it can build and register to mScannerAdapters. setScannerMode pushes the on/off state to
 * every adapter in that list, and RemoveScannerSupport unregisters and clears them. Key events
 * passed to onWedgeScannerEvent are buffered in mFullBarcode from the configured prefix to the
 * suffix, and the finished string goes to each WedgeScannerReceiver in the list. Adapters copy
 * mScannerMode when they are built, so a mode set afterwards reaches them only through
 * setScannerMode.
 */
package e.client.scanning;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Toast;

import e.client.R;
import e.client.common.ScannerMode;
import e.client.config.DeviceSettingsScannerValtaLor;
import e.client.config.DeviceSettingsScannerUse;
import e.client.config.DeviceSettingsScannerWedge;
import e.client.extrainformation.IExternalDeviceEventListener;
import e.client.extrainformation.IExtraInformationRegistrar;
import e.client.util.Log;

import java.util.ArrayList;

public class ScannerManager {
    ScannerMode mScannerMode;
    Activity mActivity;
    IScannable mScannable;
    ScannerHelper mScannerHelper;
    /**
     * Adapters added by InitializeScannerSupport; AddScannerAdapter keeps out entries already
     * contained, and RemoveScannerSupport empties it.
     */
    ArrayList<IScannerAdapter> mScannerAdapters = new ArrayList<>();
    private static final String Tag = "ScannerManager";
    private DeviceSettingsScannerWedge _settingsScannerWedge;
    private DeviceSettingsScannerValtaLor _settingsScannerValtaLor;
    /**
     * Prefix and suffix are read once, when the manager is built, from the wedge settings, falling
     * back to string resources; later setting changes are not seen here.
     */
    private String _prefix;
    private String _suffix;
    /**
     * Wedge characters collected since the prefix key; set back to "" once the suffix has been
     * received.
     */
    private String mFullBarcode = "";
    private IExtraInformationRegistrar _extraInformationRegistrar;
    private IExternalDeviceEventListener _externalDeviceClient;

    /**
     * Only this constructor supplies the registrar and external-device listener, which only the
     * ValtaLorScannerReceiver adapter receives.
     */
    public ScannerManager(Activity activity, IScannable scannable, IExtraInformationRegistrar extraInformationRegistrar, IExternalDeviceEventListener externalDeviceClient) {
        this.mActivity = activity;
        this.mScannable = scannable;
        _extraInformationRegistrar = extraInformationRegistrar;
        _externalDeviceClient = externalDeviceClient;
        this._settingsScannerWedge = new DeviceSettingsScannerWedge(this.mActivity);
        this._settingsScannerValtaLor = new DeviceSettingsScannerValtaLor(this.mActivity);
        this._prefix = this._settingsScannerWedge.getWedgePrefix(this.mActivity.getString(R.string.preferences_wedge_prefix_defaultvalue));
        this._suffix = this._settingsScannerWedge.getWedgeSuffix(this.mActivity.getString(R.string.preferences_wedge_suffix_defaultvalue));
    }

    /**
     * The scannable must itself be an Activity or the cast throws ClassCastException; the
     * registrar and listener stay null here.
     */
    public ScannerManager(IScannable scannable) {
        this.mActivity = (Activity) scannable;
        this.mScannable = scannable;
        this._settingsScannerWedge = new DeviceSettingsScannerWedge(this.mActivity);
        this._settingsScannerValtaLor = new DeviceSettingsScannerValtaLor(this.mActivity);
        this._prefix = this._settingsScannerWedge.getWedgePrefix(this.mActivity.getString(R.string.preferences_wedge_prefix_defaultvalue));
        this._suffix = this._settingsScannerWedge.getWedgeSuffix(this.mActivity.getString(R.string.preferences_wedge_suffix_defaultvalue));
    }

    private void addToBarcode(String part) {
        this.mFullBarcode = this.mFullBarcode + part;
    }

    /**
     * Each field runs from just after its two-letter marker to the end of the barcode, except
     * User, which stops at P1 or PW. Example "U1aliceP1secret": indexU1 0 and indexP1 7 give User
     * substring(2,7) "alice" and Password substring(9) "secret".
     */
    public static LoginScanResult parseLoginScanResult(String barcode) {

        LoginScanResult loginScanResult = new LoginScanResult();

        int indexU1 = barcode.indexOf("U1");
        int indexP1 = barcode.indexOf("P1");
        int indexPW = barcode.indexOf("PW");
        int indexE1 = barcode.indexOf("E1");

        try {
            if (indexU1 != -1) {
                if (indexP1 != -1) {
                    loginScanResult.User = barcode.substring(indexU1 + 2, indexP1);
                } else if (indexPW != -1) {
                    loginScanResult.User = barcode.substring(indexU1 + 2, indexPW);
                } else {
                    loginScanResult.User = barcode.substring(indexU1 + 2);
                }

            }

            // When both P1 and PW occur, the PW block runs second and its password replaces the P1
            // one.
            if (indexP1 != -1) {
                loginScanResult.Password = barcode.substring(indexP1 + 2);
            }

            if (indexPW != -1) {
                loginScanResult.Password = barcode.substring(indexPW + 2);
            }

            if (indexE1 != -1) {
                loginScanResult.Email = barcode.substring(indexE1 + 2);
            }
        } catch (Exception e) {
            Log.e(Tag, "The login barcode '" + barcode + "' could not be parsed correctly.", e);
        }

        return loginScanResult;
    }

    /**
     * Returns true to consume the key, so that barcode characters are not typed into the focused
     * view. Example with prefix "[" and suffix "]": the keys [, 1, 2 are buffered and consumed,
     * and ] completes "[12]", which is sent out before the buffer is reset.
     */
    public Boolean onWedgeScannerEvent(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            int keyCode = event.getKeyCode();
            // Each key press is matched as one character, so only a prefix of a single character
            // can start a barcode.
            char pressedKey = (char) event.getUnicodeChar();
            String pressedKeyString = Character.toString(pressedKey);

            // swallow the shift key while a barcode is being read
            if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT && this.mFullBarcode != "") {
                return true;
            }

            // add actual keypress to barcode
            if (pressedKeyString.equals(_prefix) || this.mFullBarcode != "") {
                addToBarcode(pressedKeyString);
            }

            // got the barcode end
            if (this.mFullBarcode.endsWith(_suffix)) {
                String barcode = this.mFullBarcode;
                // The string is sent with its prefix and suffix still attached;
                // WedgeScannerReceiver.onBarcode strips them.
                sendWedgeScanningEvent(barcode);
                this.mFullBarcode = "";
                return true; // we dont want to display the barcode
            }

            // barcode will follow ...
            if (this.mFullBarcode != "") {
                return true; // we dont want to display the barcode
            }
        }

        return false;
    }

    public boolean isWedgeScannerEnabled() {
        return _settingsScannerWedge.getUseWedgeScanner(false);
    }

    /**
     * Only WedgeScannerReceiver adapters get the barcode; if none is in the list, the scan is
     * dropped.
     */
    public void sendWedgeScanningEvent(String barcode) {
        if (mScannerAdapters == null) {
            return;
        }

        for (IScannerAdapter scannerAdapter : mScannerAdapters) {
            if (scannerAdapter instanceof WedgeScannerReceiver) {
                ((WedgeScannerReceiver) scannerAdapter).onBarcode(barcode);
            }
        }
    }

    /**
     * The mode is stored before it is propagated, because ScannerModeChanged reads the field. Off
     * disables every adapter, and any other value enables them.
     */
    public void setScannerMode(ScannerMode mode) {
        this.mScannerMode = mode;
        ScannerModeChanged();
    }

    /**
     * Each scanner type is tried in its own try block, so one failure does not stop the rest. With
     * auto-detect on, the wedge, Honeywell and Zebra adapters are tried whatever their own
     * settings say, and their failures produce no toast.
     */
    public void InitializeScannerSupport() {

        //Check for Hardware Scanners and if present create Object
        DeviceSettingsScannerUse settingsScannerUse = new DeviceSettingsScannerUse(this.mActivity);

        // Auto-detect counts as on when the preference has never been set.
        boolean isAutoDetectActive = settingsScannerUse.getAutoDetectScanner(true);

        if (isWedgeScannerEnabled() || isAutoDetectActive) {
            try {
                WedgeScannerReceiver r = new WedgeScannerReceiver(this.mScannable, this.mScannerMode);
                r.register(this.mActivity);
                AddScannerAdapter(r);
            } catch (Exception ex) {
                // Under auto-detect an absent scanner is an expected outcome, so the failure is
                // neither shown nor logged.
                if (!isAutoDetectActive) {
                    String msg = "Error: Could not connect to Wedge scanner";
                    String logMessage = "Could not connect to Wedge scanner";
                    displayAndLogError(msg, logMessage, ex);
                }
            }
        }

        if (settingsScannerUse.getUseIntermecScanner(false)) {
            try {
                IntermecCN50ScannerReceiver r = new IntermecCN50ScannerReceiver(this.mScannable, this.mScannerMode);
                r.register(this.mActivity);
                AddScannerAdapter(r);

            } catch (Exception ex) {
                if (!isAutoDetectActive) {
                    String msg = "Error: Could not connect to Intermec scanner.\nTry using Honeywell scanner instead";
                    String logMessage = "Could not connect to Intermec scanner";
                    displayAndLogError(msg, logMessage, ex);
                }
            }
        }

        if (settingsScannerUse.getUseHoneywellScanner(false) || isAutoDetectActive) {
            try {
                HoneywellScannerReceiver r = new HoneywellScannerReceiver(this.mScannable, this.mScannerMode, this.mActivity);
                r.register(this.mActivity);
                AddScannerAdapter(r);
            } catch (Exception ex) {
                if (!isAutoDetectActive) {
                    String msg = "Error: Could not connect to Honeywell scanner.\nTry using Intermec scanner instead";
                    displayAndLogError(msg, "Could not connect to Honeywell scanner", ex);
                }
            }
        }

        if (settingsScannerUse.getUseMotorolaScanner(false)) {
            try {
                MotorolaScannerReceiver r = new MotorolaScannerReceiver(this.mScannable, this.mScannerMode);
                r.register(this.mActivity);
                AddScannerAdapter(r);
            } catch (Exception ex) {
                if (!isAutoDetectActive) {
                    String msg = "Error: Could not connect to Motorola scanner";
                    displayAndLogError(msg, "Could not connect to Motorola scanner", ex);
                }
            }
        }

        if (settingsScannerUse.getUseZebraScanner(false) || isAutoDetectActive) {
            try {
                // ZebraScannerReceiver registers itself inside its constructor, so no register
                // call follows here.
                ZebraScannerReceiver zebraScannerReceiver = new ZebraScannerReceiver(this.mScannable, this.mActivity, this.mScannerMode);
                AddScannerAdapter(zebraScannerReceiver);
            } catch (Exception z) {
                if (!isAutoDetectActive) {
                    String msg = "Error: Could not connect to Zebra scanner";
                    String logMessage = "Could not connect to Zebra scanner";
                    displayAndLogError(msg, logMessage, z);
                }
            }
        }

        if (_settingsScannerValtaLor.getValtaLorScannerEnabled(false)) {
            try {
                ValtaLorScannerReceiver r = new ValtaLorScannerReceiver(this.mScannable, this.mScannerMode, this._settingsScannerValtaLor.getValtaLorShowExtraInformationEnabled(false), this._extraInformationRegistrar, this._externalDeviceClient);
                r.register(this.mActivity);
                AddScannerAdapter(r);
            } catch (Exception ex) {
                // Unlike the other branches, this error is shown even when auto-detect is on.
                String msg = "Error: Could not connect to ValtaLor scanner";
                displayAndLogError(msg, "Could not connect to ValtaLor scanner", ex);
            }
        }
    }

    /**
     * contains relies on the adapter's equals, so adding the same instance twice leaves one entry.
     */
    private void AddScannerAdapter(IScannerAdapter adapter) {
        if (!mScannerAdapters.contains(adapter)) {
            mScannerAdapters.add(adapter);
        }
    }

    public void RemoveScannerSupport() {
        if (mScannerAdapters == null) {
            return;
        }

        // Each unregister has its own try block so that one failing adapter does not keep the
        // others registered; the list is then cleared, and InitializeScannerSupport can build a
        // fresh set.
        for (IScannerAdapter scannerAdapter : mScannerAdapters) {
            try {
                scannerAdapter.unregister(mActivity);
            } catch (Exception e) {
            }
        }

        mScannerAdapters.clear();
    }

    private void ScannerModeChanged() {
        if (mScannerAdapters == null) {
            return;
        }

        // A failure in one adapter is logged, and the remaining adapters still get the new state.
        for (IScannerAdapter scannerAdapter : mScannerAdapters) {
            try {
                if (mScannerMode == ScannerMode.Off) {
                    scannerAdapter.setScannerEnabled(false);
                } else {
                    scannerAdapter.setScannerEnabled(true);
                }
            } catch (Exception ex) {
                Log.e(Tag, "Error: could not change scanner mode to " + mScannerMode.toString(), ex);
            }
        }

    }

    /**
     * The user sees the short message as a long toast, while the log gets the separate log message
     * plus the stack trace when an exception is given.
     */
    private void displayAndLogError(String message, String logMessage, Exception ex) {
        Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
        if (ex != null) {
            Log.e(Tag, logMessage, ex);
        } else {
            Log.e(Tag, logMessage);
        }
    }

    /**
     * True when the named class can be loaded at run time.
     */
    private static boolean zebraLibraryExist() {
        Class<?> c = getClassByName("com.symbol.emdk.EMDKManager");
        return c != null;
    }

    /**
     * Returns null, after logging, when the class cannot be loaded.
     */
    private static Class<?> getClassByName(String className) {

        Class<?> result = null;
        try {
            result = Class.forName(className);
        } catch (ClassNotFoundException ex) {
            Log.e(Tag, String.format("Could not find class: [%s]", className), ex);
        } catch (Exception ex) {
            Log.e(Tag, String.format("Could not find class: [%s]", className), ex);
        }

        return result;
    }

    /**
     * Resets static state held by ValtaLorScannerReceiver; RemoveScannerSupport does not do this.
     */
    public void cleanUp() {
        ValtaLorScannerReceiver.resetStaticState();
    }

    public ScannerMode getScannerMode() {
        return this.mScannerMode;
    }
}
