/*
 * Shows a splash image for two seconds, then opens PermissionsActivity and closes itself. A device
 * appearance setting picks the generic or the default image.
 */
package e.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import e.client.config.DeviceSettingsAppearance;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splashscreen_layout);

        // Message 100 arrives after 2000 ms; handleMessage acts on that code alone.
        handler.sendEmptyMessageDelayed(100, 2000);

        ImageView imgView = findViewById(R.id.imageViewSplash);

        DeviceSettingsAppearance settings = new DeviceSettingsAppearance(this);

        if (settings.getUseGenericSplashScreen(false)) {
            imgView.setImageResource(R.drawable.splashscreengeneric);
        } else {
            imgView.setImageResource(R.drawable.splashscreen);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the pending message stops PermissionsActivity from opening after this screen
        // has been destroyed early, for example by Back.
        handler.removeMessages(100);
        super.onDestroy();
    }

    /**
     * Built with the looper of the thread that constructs the activity, the main thread, so
     * handleMessage runs on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                Intent intent = new Intent(SplashActivity.this, PermissionsActivity.class);
                startActivity(intent);
                finish();
            }
        }

    };
}
