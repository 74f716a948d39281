/*
 * Tests the SIM registration's scan path from start to finish. A SIM is registered, the barcode
 * scanner is opened and fed serials as decoded results, the serial list is reviewed, one row is
 * deleted, and the rest are sent together. Scanning while offline still builds the list. Back
 * online, pressing next sends the serials, marks a refused serial red, closes the list, and the
 * resumed scanner shows the refusal. Scanning the accepted pair again leads to the third
 * registration step.
 */
package com.alnerix.mdealer.barcodeReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.registerSub.RegisterTest;
import com.alnerix.mdealer.registerSubStep.RegisterSubStepThree;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ScanSerialsTest extends RegisterTest {
    /**
     * A is scanned twice and B once. OTHER is the serial the gateway refuses with the not-found
     * message.
     */
    private static final String A = "8985508200000000021", B = "8985508200000000022", OTHER = "8985508100000000012";

    @Test
    public void scannedSerialsReviewedAndSentTogether() {
        Activity register = registerSim("0971000002", "dealer456");
        click(register, R.id.linear_scan);
        ActivityController<ReadBarcode> scanner = Robolectric.buildActivity(ReadBarcode.class,
                shadowOf(register).getNextStartedActivity()).setup();
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The active network is dropped before scanning so the scans only build the list; the
        // saved info is put back before sending.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity preview = scan(scanner.get(), A, B, A, OTHER);
        ListView list = preview.findViewById(R.id.listView_serial);
        // Four scans give three rows because the repeated A is not added twice.
        assertEquals(3, list.getAdapter().getCount());
        // Rows are located by serial rather than by position. Removing B after the yes leaves A
        // and OTHER.
        list.performItemClick(null, row(list, B), 0);
        clickDialogButton(context.getString(R.string.yes));
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        click(preview, R.id.btn_next);
        // A fresh row view for OTHER is built from the adapter so its text color reflects the
        // gateway's answer.
        TextView refused = list.getAdapter().getView(row(list, OTHER), null, list).findViewById(R.id.textView_pos_name);
        assertEquals(Color.RED, refused.getCurrentTextColor());
        assertTrue(preview.isFinishing());
        // Pausing and resuming the scanner brings it to the foreground again, and its dialog then
        // names OTHER with the not-found message.
        scanner.pause().resume();
        assertTrue(dialogText().contains(context.getString(R.string.gw_register_sim_not_found) + " (" + OTHER + ")"));

        // The same scanner instance takes the two accepted serials again; following the list's
        // result this time reaches the third registration step.
        register = follow(scan(scanner.get(), A, B));
        assertTrue(step(register) instanceof RegisterSubStepThree);
    }

    /** The scanner's results, each with its beep; returns the list screen that the last one opens. */
    private static Activity scan(ReadBarcode scanner, String... serials) {
        // Each serial goes in as a CODE_128 result with no raw bytes or result points, through the
        // same handler a camera decode would use.
        for (String serial : serials) {
            scanner.handleResult(new Result(serial, null, null, BarcodeFormat.CODE_128));
        }
        Intent last = null;
        // Drains every activity the scanner has started and keeps the newest, so list screens
        // opened by earlier scans are passed over.
        for (Intent next; (next = shadowOf(scanner).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return Robolectric.buildActivity(PreviewListSerial.class, last).setup().get();
    }

    private static int row(ListView list, String serial) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Linear search by each SerialOB's name; the AssertionError names the missing serial
            // so the failure shows which one.
            if (serial.equals(((SerialOB) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError("no row " + serial);
    }
}
