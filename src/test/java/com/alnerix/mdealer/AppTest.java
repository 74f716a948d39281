package com.alnerix.mdealer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.alnerix.ws.gateway.Gateway;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Path;

/** Base of the app's tests: the gateway stand-in runs in-process and the app is pointed at it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    protected Gateway gateway;
    protected Context context;
    private static Path storage;

    @Before
    public void startGateway() throws Exception {
        // As on a device, one external storage for the whole run (FileProvider keeps the roots it read first),
        // holding the public folders (Pictures, Download).
        storage = storage == null ? Files.createTempDirectory("mdealer-storage") : storage;
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        gateway = Gateway.start(0);
        System.setProperty("mdealer.gateway", "http://127.0.0.1:" + gateway.port());
        System.setProperty("mdealer.vision", "http://127.0.0.1:" + gateway.port() + "/");
        System.setProperty("mdealer.files", "http://127.0.0.1:" + gateway.port() + "/files/");
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /** Starts the app as the launcher does and follows the Activities it opens; returns the screen that stays. */
    protected Activity launch() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return follow(Robolectric.buildActivity(intentClass(intent), intent).setup().get());
    }

    /** Logs in from the app's start with phone and password; returns the screen that opens. */
    protected Activity login(String isdn, String password) {
        Activity login = launch();
        ((EditText) login.findViewById(R.id.editText_phone_number)).setText(isdn);
        ((EditText) login.findViewById(R.id.editText_passWord)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        idle();
        clickDialogButton(context.getString(R.string.skip));
        return follow(login);
    }

    /** Clicks the button with this text in the dialog shown last, when it is still showing; returns whether it did. */
    protected static boolean clickDialogButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), text);
        if (button != null) {
            button.performClick();
            idle();
        }
        return button != null;
    }

    private static View find(View view, String text) {
        if (view instanceof Button && view.isShown() && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Follows the Activities that the given one starts, until one stays open (permission requests are passed over). */
    protected Activity follow(Activity activity) {
        idle();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null
                && (next.getComponent() != null || "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()))) {
            if (next.getComponent() != null) {
                activity = Robolectric.buildActivity(intentClass(next), next).setup().get();
                idle();
            }
        }
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> intentClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
