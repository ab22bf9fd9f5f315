package e.client;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import e.client.actionbar.ActionItem;
import e.client.actionbar.ActionbarActivity;
import e.client.common.ScannerMode;
import e.client.scanning.IScannable;
import e.client.scanning.ScannerHelper;
import e.client.scanning.ScannerManager;

/**
 * Shows every barcode the configured scanners deliver, newest first, with its length. Nothing is
 * sent anywhere.
 */
public class TestBarcodeActivity extends ActionbarActivity implements IScannable {
    private TextView _barcodeText;
    private ScannerManager _scannerManager;
    private ScannerHelper _scannerHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_barcode);
        setTitle(R.string.test_barcode);

        _scannerHelper = new ScannerHelper(this);
        _barcodeText = findViewById(R.id.testBarcodeText);
    }

    /**
     * As on the login screens: when the wedge scanner consumes a key, the key goes no further.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (_scannerHelper.isScanningEnabled()) {
            if (_scannerManager != null && _scannerManager.isWedgeScannerEnabled()) {
                boolean scannerKeyEvent = _scannerManager.onWedgeScannerEvent(event);
                return scannerKeyEvent || super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // As on the login screens, a ValtaLor manager is kept over stop and start. Scanning is
        // switched on after the initialization, so every adapter sees the change.
        if (_scannerManager == null || _scannerHelper.isScanningEnabled() && !_scannerHelper.isValtaLorScanningEnabled()) {
            _scannerManager = new ScannerManager(this);
            _scannerManager.InitializeScannerSupport();
            _scannerManager.setScannerMode(ScannerMode.On);
        }
    }

    @Override
    protected void onStop() {
        if (_scannerHelper.isScanningEnabled() && !_scannerHelper.isValtaLorScanningEnabled()) {
            disposeResources();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        disposeResources();
        super.onDestroy();
    }

    private void disposeResources() {
        if (_scannerManager != null) {
            _scannerManager.RemoveScannerSupport();
            _scannerManager.cleanUp();
            _scannerManager = null;
        }
    }

    @Override
    public void fireScannerEvent(String data) {
        fireScannerEvent(data, false);
    }

    /**
     * Scanner SDKs may call from their own threads, so the text is changed on the UI thread.
     */
    @Override
    public void fireScannerEvent(final String data, boolean refocusAfterIn) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _barcodeText.setText(data + " (" + data.length() + ")\n" + _barcodeText.getText());
            }
        });
    }

    @Override
    public boolean onActionSelected(ActionItem item) {
        return false;
    }
}
