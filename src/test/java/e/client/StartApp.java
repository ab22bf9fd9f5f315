package e.client;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import e.client.common.IControl;
import e.client.common.IControlContainer;
import e.client.common.IScreen;
import e.client.g2.controls.G2RemoteImage;


/**
 * Starts the app as a user does, against an application server that already runs (for example
 * the stand-in in stubs/appserver), and shows each screen: its visible texts on the console and a
 * PNG picture in target/screens. Not part of the test suite; run it with
 * mvn -B test -Dtest=StartApp -Dappserver=127.0.0.1:4502 [-Duser=demo] [-Dpress="OK,Back"]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int pictures;

    @Test
    public void start() throws Exception {
        String[] server = System.getProperty("appserver", "127.0.0.1:4502").split(":");
        AppRun.pointSystemAt("Stand-in server", server[0], Integer.parseInt(server[1]), "UserPassword");
        // From Android 8 installing unknown apps is allowed per app, and this legacy setting reads 1.
        Settings.Secure.putInt(AppRun.app().getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);

        ActivityController<ChooseSystemsActivity> list = AppRun.startFromLauncher();
        show("System list", list.get());

        Intent login = AppRun.tapSystem(list.get(), "Stand-in server");
        LoginUserPasswordActivity loginActivity = Robolectric.buildActivity(LoginUserPasswordActivity.class, login).setup().get();
        show("Login", loginActivity);

        EClientActivity session = AppRun.logIn(loginActivity, System.getProperty("user", "demo"), "secret").get();
        AppRun.waitFor("the first screen", () -> session._screen != null);
        show("Screen", session);

        String press = System.getProperty("press", "");
        for (String text : press.isEmpty() ? new String[0] : press.split(",")) {
            AppRun.tap(session, text.trim());
            show("After " + text, session);
        }

        // The app processes an auto update screen 2 s after it arrives and may then post by itself
        // (DownloadFinished, ApkInstallStarted): show each screen that follows, until none comes for 5 s.
        IScreen last = session._screen;
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && !session.isFinishing()) {
            AppRun.step();
            if (session._screen != last) {
                last = session._screen;
                show("Then", session);
                end = System.currentTimeMillis() + 5000;
            }
        }
    }

    private void show(String name, Activity activity) throws Exception {
        settle(activity);
        File file = new File("target/screens", String.format("%02d-%s.png", ++pictures, name.replaceAll("\\W+", "_")));
        AppRun.picture(activity, file);
        System.out.println("== " + name + " (" + file + ")");
        for (String text : AppRun.visibleTexts(activity)) {
            System.out.println("   " + text);
        }
    }

    /**
     * Runs the main looper, for 5 s at most, while the screen's remote images load: a grid's image
     * shows a ProgressBar until then, a screen's image shows no picture.
     */
    private static void settle(Activity activity) {
        long end = System.currentTimeMillis() + 5000;
        while (loading(activity) && System.currentTimeMillis() < end) {
            AppRun.step();
        }
    }

    private static boolean loading(Activity activity) {
        return AppRun.find(activity.getWindow().getDecorView(), ProgressBar.class) != null
                || activity instanceof EClientActivity && ((EClientActivity) activity)._screen != null
                        && loading(((EClientActivity) activity)._screen.getControls());
    }

    private static boolean loading(List<IControl> controls) {
        for (IControl control : controls) {
            if (control instanceof G2RemoteImage && ((G2RemoteImage) control).GetSource() != null
                    && ((ImageView) control.getView()).getDrawable() == null
                    || control instanceof IControlContainer && loading(((IControlContainer) control).getControls())) {
                return true;
            }
        }
        return false;
    }
}
