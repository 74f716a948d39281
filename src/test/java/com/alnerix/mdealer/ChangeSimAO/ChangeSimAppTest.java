package com.alnerix.mdealer.ChangeSimAO;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.alnerix.mdealer.AppTest;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** Steps of the change-SIM and restore tests: dialogs and the stand-in's rows. */
public abstract class ChangeSimAppTest extends AppTest {
    /** The message of the latest AlertDialog, which is then closed with OK. */
    protected static String closeAlert() {
        String message = alert();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    protected void press(int text) {
        assertTrue(clickDialogButton(string(text)));
    }

    protected Map<String, String> row(String table, String column, String value) {
        return gateway.state.find(table, column, value);
    }
}
