package com.alnerix.mdealer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Base of the app's tests: the gateway stand-in runs in-process and the app is pointed at it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    protected Gateway gateway;
    protected Context context;

    @Before
    public void startGateway() throws Exception {
        gateway = Gateway.start(0);
        System.setProperty("mdealer.gateway", "http://127.0.0.1:" + gateway.port());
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
        return follow(login);
    }

    /** Follows the Activities that the given one starts, until one stays open. */
    protected Activity follow(Activity activity) {
        idle();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            activity = Robolectric.buildActivity(intentClass(next), next).setup().get();
            idle();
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
