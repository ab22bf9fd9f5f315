package e.client;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;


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
    }

    private void show(String name, Activity activity) throws Exception {
        File file = new File("target/screens", String.format("%02d-%s.png", ++pictures, name.replaceAll("\\W+", "_")));
        AppRun.picture(activity, file);
        System.out.println("== " + name + " (" + file + ")");
        for (String text : AppRun.visibleTexts(activity)) {
            System.out.println("   " + text);
        }
    }
}
