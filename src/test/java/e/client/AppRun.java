package e.client;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import e.client.common.IScreen;
import e.client.config.SystemInfoView;

/**
 * Drives the app as a user does under Robolectric: from the launcher through the permissions gate
 * to the system list, into a system's login screen and the session.
 */
public final class AppRun {
    private AppRun() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, moving its clock on, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            step();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper 20 ms on its clock and gives the app's other threads 10 ms. */
    public static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Builds and shows the activity of that type that was started next. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return Robolectric.buildActivity(type, intent).setup();
            }
        }
        throw new AssertionError("expected " + type.getSimpleName() + " to start");
    }

    /**
     * The launcher: the splash, then the permissions gate, where the user allows the runtime
     * permissions, all-files access and installing unknown apps, then the system list.
     */
    public static ActivityController<ChooseSystemsActivity> startFromLauncher() {
        // The device's shared storage.
        ShadowEnvironment.addExternalDir("external");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ActivityController<PermissionsActivity> gate = follow(splash.get(), PermissionsActivity.class);
        PermissionsActivity activity = gate.get();

        activity.findViewById(R.id.buttonPermission).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        gate.pause();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            // All-files access is no runtime permission: the system dialog refuses it.
            if (permission.equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                results[i] = PackageManager.PERMISSION_DENIED;
            } else {
                shadowOf(app()).grantPermissions(permission);
                results[i] = PackageManager.PERMISSION_GRANTED;
            }
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        gate.resume();

        // The settings page for all-files access, where the user switches it on.
        activity.findViewById(R.id.buttonSetting).performClick();
        gate.pause();
        shadowOf(app()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        gate.resume();

        // Auto update asks to allow installing unknown apps.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            gate.pause();
            shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
            gate.resume();
        }
        return follow(activity, ChooseSystemsActivity.class);
    }

    /** Managed configuration, as a device's MDM sets it: one system pointed at host and port. */
    public static void pointSystemAt(String name, String host, int port, String loginMode) {
        Bundle restrictions = new Bundle();
        restrictions.putString("ConnectionName", name);
        restrictions.putString("X2ServerHost", host);
        restrictions.putInt("X2ServerPort", port);
        restrictions.putString("LoginMode", loginMode);
        restrictions.putString("AstroServerHost", host);
        restrictions.putInt("AstroServerPort", port);
        restrictions.putString("AstroProfileKey", "");
        RestrictionsManager manager = (RestrictionsManager) app().getSystemService(Context.RESTRICTIONS_SERVICE);
        shadowOf(manager).setApplicationRestrictions(restrictions);
    }

    /** Taps the system of that name on the list; returns the activity started for it. */
    public static Intent tapSystem(ChooseSystemsActivity list, String name) {
        ListView systems = list.findViewById(R.id.systems);
        for (int i = 0; i < systems.getCount(); i++) {
            View row = systems.getAdapter().getView(i, null, systems);
            if (((SystemInfoView) row).getSystem().Name.equals(name)) {
                AdapterView.OnItemClickListener listener = systems.getOnItemClickListener();
                listener.onItemClick(systems, row, i, i);
                return shadowOf(list).getNextStartedActivity();
            }
        }
        throw new AssertionError("no system " + name + " on the list");
    }

    /** Fills user and password and taps Log on; returns the session the login screen started. */
    public static ActivityController<EClientActivity> logIn(LoginUserPasswordActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.editTextTextLogin)).setText(user);
        ((EditText) login.findViewById(R.id.editTextTextPassword)).setText(password);
        login.findViewById(R.id.imageButtonLogon).performClick();
        Intent session = shadowOf(login).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(EClientActivity.class, session).setup();
    }

    /** From the system list straight into a session with the server at this port on this machine. */
    public static ActivityController<EClientActivity> session(int port, String user) {
        pointSystemAt("Stand-in", "127.0.0.1", port, "UserPassword");
        ActivityController<ChooseSystemsActivity> list = Robolectric.buildActivity(ChooseSystemsActivity.class).setup();
        Intent login = tapSystem(list.get(), "Stand-in");
        LoginUserPasswordActivity activity = Robolectric.buildActivity(LoginUserPasswordActivity.class, login).setup().get();
        return logIn(activity, user, "secret");
    }

    /** The shown text view (a label, a button, a field) whose text is exactly this, or null. */
    public static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown view of this type, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the control showing this text, once it shows, and waits for the next screen or the end. */
    public static void tap(EClientActivity session, String text) {
        waitFor("\"" + text + "\" to show", () -> find(session.getWindow().getDecorView(), text) != null);
        IScreen before = session._screen;
        find(session.getWindow().getDecorView(), text).performClick();
        waitFor("the screen after " + text, () -> session._screen != before || session.isFinishing());
    }

    /** The texts a user sees on the activity: its title and every shown text view. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        if (activity.getActionBar() != null && activity.getActionBar().getTitle() != null) {
            texts.add(activity.getActionBar().getTitle().toString());
        }
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void picture(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
