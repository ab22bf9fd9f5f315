package de.valtalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import de.valtalor.core.sdk.SdkService;
import de.valtalor.sdk.scanner.BarcodeScanResults;
import de.valtalor.sdk.scanner.IScannerOutput;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PgManagerScanTest {

    @Test
    public void barcodeFromTheGloveReachesTheSubscribedScannerOutput() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The companion app's service, reached by bindService for its component as on a device.
        ComponentName companion = new ComponentName("de.valtalor.connect", "de.valtalor.core.sdk.SdkService");
        IBinder service = Robolectric.setupService(SdkService.class).onBind(new Intent().setComponent(companion));
        shadowOf(app).setComponentNameAndServiceForBindService(companion, service);

        // As ValtaLorScannerReceiver: subscribe, then ensure the service connection.
        IPgManager pgManager = new PgManager(Logger.getLogger("PgManagerScanTest"), Executors.newCachedThreadPool());
        BlockingQueue<BarcodeScanResults> scans = new LinkedBlockingQueue<>();
        pgManager.subscribeToScans(new IScannerOutput() {
            @Override
            public void onBarcodeScanned(BarcodeScanResults data) {
                scans.add(data);
            }

            @Override
            public void onScannerConnected() {
            }

            @Override
            public void onScannerDisconnected() {
            }

            @Override
            public void onScannerStateChanged(ConnectionStatus status) {
            }
        });
        assertTrue(pgManager.ensureConnectionToService(app));
        shadowOf(Looper.getMainLooper()).idle();

        SdkService.pushBarcode("4006381333931", "EAN13");

        BarcodeScanResults scan = scans.poll(5, TimeUnit.SECONDS);
        assertEquals("4006381333931", scan.getBarcodeContent());
    }
}
