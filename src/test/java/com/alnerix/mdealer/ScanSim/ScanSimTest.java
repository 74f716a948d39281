package com.alnerix.mdealer.ScanSim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.barcodeReader.PreviewListSerial;
import com.alnerix.mdealer.barcodeReader.ReadBarcode;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class ScanSimTest extends ScanSimAppTest {
    @Test
    public void scannedSimsGoIntoTheDealersStock() {
        ReadBarcode reader = (ReadBarcode) click(scanSim(), R.id.btnScanSim);
        scan(reader, "8985506100000001001");
        assertEquals("8985506100000001001", ShadowToast.getTextOfLatestToast());
        scan(reader, "8985506100000000108");
        assertEquals("This SIM is already in a dealer's stock.", ShadowToast.getTextOfLatestToast());
        scan(reader, "8985506100000009999");
        assertEquals("This serial is not a SIM of the operator.", ShadowToast.getTextOfLatestToast());
        scan(reader, "8985506100000001003");

        Activity preview = click(reader, scannedList(reader));
        assertEquals(2, ((ListView) preview.findViewById(R.id.listView_serial)).getAdapter().getCount());
        Activity scan = click(preview, R.id.btn_next);
        assertEquals("2 SIMs have been added to your stock.", ShadowToast.getTextOfLatestToast());
        assertTrue(scan instanceof ScanSimActivity);
        assertEquals(DEALER, gateway.state.find("simSerial", "serial", "8985506100000001001").get("dealer"));
        assertEquals(DEALER, gateway.state.find("simSerial", "serial", "8985506100000001003").get("dealer"));
        assertEquals("", gateway.state.find("simSerial", "serial", "8985506100000001002").get("dealer"));
    }

    @Test
    public void wrongBarcodeAndRefusedImport() {
        ReadBarcode reader = (ReadBarcode) click(scanSim(), R.id.btnScanSim);
        scan(reader, "12345");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        scan(reader, "8985506100000001004");
        scan(reader, "8985506100000001005");
        gateway.state.find("simSerial", "serial", "8985506100000001005").put("dealer", "0971000003");

        Activity preview = click(reader, scannedList(reader));
        assertEquals(preview, click(preview, R.id.btn_next));
        assertEquals("This SIM is already in a dealer's stock. (8985506100000001005)",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ListView list = preview.findViewById(R.id.listView_serial);
        for (int i = 0; i < 2; i++) {
            TextView serial = list.getAdapter().getView(i, null, list).findViewById(R.id.textView_pos_name);
            assertEquals(serial.getText().toString().endsWith("5") ? Color.RED : serial.getTextColors().getDefaultColor(),
                    serial.getCurrentTextColor());
        }
        assertEquals("", gateway.state.find("simSerial", "serial", "8985506100000001004").get("dealer"));
    }

    @Test
    public void reportShowsTheImportedSimsByModel() {
        ReadBarcode reader = (ReadBarcode) click(scanSim(), R.id.btnScanSim);
        scan(reader, "8985506100000001002");
        Activity report = click(click(click(reader, scannedList(reader)), R.id.btn_next), R.id.btnReportScanSerial);
        assertEquals("2", text(report, R.id.txttotalScanSerial));
        View row = row(report, 0);
        assertEquals("4G SIM 3 2", text(row, R.id.textView_goods) + " " + text(row, R.id.textView_total) + " "
                + text(row, R.id.textView_inventory));

        Activity detail = click(report, row.findViewById(R.id.textView_image));
        assertEquals("3", text(detail, R.id.txttotalScanSerial));
        View sim = row(detail, 1);
        assertEquals("8985506100000000102 Actived", text(sim, R.id.textView_serial) + " " + text(sim, R.id.textView_status));
        sim = row(detail, 2);
        assertEquals("8985506100000001002 Idle", text(sim, R.id.textView_serial) + " " + text(sim, R.id.textView_status));
        assertTrue(text(sim, R.id.textView_scan_date).startsWith(day(0)));
    }

    @Test
    public void reportDateChecks() {
        Activity report = click(scanSim(), R.id.btnReportScanSerial);
        search(report, "", day(0), R.string.error_choose_fromDate);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        search(report, day(0), "", R.string.error_choose_toDate);
        search(report, day(1), day(1), R.string.confirm_fromDate_cannot_bigger_than_currentDate);
        search(report, day(0), day(1), R.string.confirm_toDate_cannot_bigger_than_currentDate);
        search(report, day(0), day(-1), R.string.confirm_fromDate_cannot_bigger_than_toDate);
        search(report, day(-31), day(0), R.string.confirm_search_period);

        ((TextView) report.findViewById(R.id.textView_fromDate)).setText(day(-15));
        report.findViewById(R.id.btn_search).performClick();
        idle();
        assertEquals("4G SIM 3 1", text(row(report, 0), R.id.textView_goods) + " " + text(row(report, 0), R.id.textView_total)
                + " " + text(row(report, 0), R.id.textView_inventory));
        assertEquals("Prepaid SIM 2 2", text(row(report, 1), R.id.textView_goods) + " " + text(row(report, 1), R.id.textView_total)
                + " " + text(row(report, 1), R.id.textView_inventory));
    }

    private void search(Activity report, String from, String to, int message) {
        ((TextView) report.findViewById(R.id.textView_fromDate)).setText(from);
        ((TextView) report.findViewById(R.id.textView_toDate)).setText(to);
        report.findViewById(R.id.btn_search).performClick();
        assertEquals(context.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static View row(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.listView_report_scan_serial);
        return list.getAdapter().getView(position, null, list);
    }

    private static View scannedList(Activity reader) {
        ArrayList<View> found = new ArrayList<>();
        reader.getWindow().getDecorView().findViewsWithText(found, reader.getString(R.string.screens_scanned_list),
                View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
