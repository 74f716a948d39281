package com.alnerix.mdealer.cashin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.AppTest;
import com.alnerix.mdealer.R;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Shared steps of the e-money tests: Home's menu, fields, the PIN sheet, messages and the stand-in's state. */
public abstract class EmoneyTest extends AppTest {
    private static final int[] DIGITS = {R.id.pin_0, R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4, R.id.pin_5,
            R.id.pin_6, R.id.pin_7, R.id.pin_8, R.id.pin_9};

    /** Logs in as the level-2 dealer 0971000002, clicks the item of Home's menu with this title, returns what opens. */
    protected Activity menu(int title) {
        return menu(login("0971000002", "dealer456"), title);
    }

    protected Activity menu(Activity main, int title) {
        RecyclerView grid = main.findViewById(R.id.rc_main_menu);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (context.getString(title).contentEquals(((TextView) item.findViewById(R.id.tvTitle)).getText())) {
                item.performClick();
                return follow(main);
            }
        }
        throw new AssertionError("no menu item " + context.getString(title));
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    protected void assertToast(int message) {
        assertEquals(context.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** Asserts the message of the alert (info, warning) dialog shown last. */
    protected static void assertAlert(String message) {
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    protected static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Types the digits on the PIN sheet that is open. */
    protected static void pin(String digits) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        for (char digit : digits.toCharArray()) {
            sheet.findViewById(DIGITS[digit - '0']).performClick();
        }
        idle();
    }

    /** The newest transaction at the stand-in; its "otp" is what the SMS would bring. */
    protected Map<String, String> lastTransaction() {
        List<Map<String, String>> rows = gateway.state.rows("emoneyTrans");
        return rows.get(rows.size() - 1);
    }

    protected String dealer(String column) {
        return gateway.state.dealer("0971000002").get(column);
    }
}
