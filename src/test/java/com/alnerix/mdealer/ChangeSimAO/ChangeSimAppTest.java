package com.alnerix.mdealer.ChangeSimAO;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.AppTest;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.barcodeReader.ReadBarcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Map;

/** Steps of the change-SIM and restore tests: Home's menu, fields, dialogs, the scanner and the stand-in's rows. */
public abstract class ChangeSimAppTest extends AppTest {
    protected Activity menu(Activity main, int title) {
        RecyclerView grid = main.findViewById(R.id.rc_main_menu);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (context.getString(title).contentEquals(((TextView) grid.getChildAt(i).findViewById(R.id.tvTitle)).getText())) {
                grid.getChildAt(i).performClick();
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

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** The message of the latest AlertDialog, which is then closed with OK. */
    protected static String alert() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    protected void press(int text) {
        assertTrue(clickDialogButton(context.getString(text)));
    }

    /** The scanner the screen started reads the barcode (and beeps); its result goes back to the screen. */
    protected static void scan(Activity screen, String barcode) {
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Intent started = shadowOf(screen).getNextStartedActivity();
        ReadBarcode scanner = Robolectric.buildActivity(ReadBarcode.class, started).setup().get();
        scanner.handleResult(new Result(barcode, null, null, BarcodeFormat.CODE_128));
        shadowOf(screen).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
    }

    protected Map<String, String> row(String table, String column, String value) {
        return gateway.state.find(table, column, value);
    }
}
