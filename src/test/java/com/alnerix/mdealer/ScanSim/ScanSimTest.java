/*
 * Tests Scan SIM and loyalty points for the dealer 0971000002. device() sets the location
 * permission, the GPS provider and a simulated fix on Robolectric's shadows before login, because
 * Home opens Scan SIM only near the agent point. Scans feed zxing Results straight into
 * ReadBarcode and read the toast each one leaves; imports and reports are checked against list
 * rows and the scansim_sim rows of the gateway state. The loyalty screens are fragments in
 * MainActivity's frame_container, reached through click() and content(). Dates are built by day()
 * in the fields' format.
 */
package com.alnerix.mdealer.ScanSim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.AppTest;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.barcodeReader.ReadBarcode;
import com.alnerix.mdealer.login.Login;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Scan SIM (Home's location gate, scanning into stock, the scanned-SIM report) and loyalty points (drawer) of the
 * level-2 dealer 0971000002: agent point at 11.5683, 104.9211; 320 points from last year, one per SIM scanned.
 */
public class ScanSimTest extends AppTest {
    /**
     * NAMES is the extra under which the permission request intent carries the permission names;
     * the faked result repeats them back.
     */
    private static final String DEALER = "0971000002", NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    @Test
    public void scanSimOpensNearTheAgentPointOnly() {
        assertTrue(scanSim() instanceof ScanSimActivity);
        // This fix is 0.0007° of latitude, about 78 m, north of the agent point, which is too far.
        // scanSim()'s fix at about 20 m is accepted.
        device(true, true, 11.569000, 104.921100);
        Activity main = login(DEALER, "dealer456");
        // Home stays the current screen when the gate refuses.
        assertEquals(main, menu(main, R.string.scan_sim_dealer));
        assertEquals(context.getString(R.string.err_exceed_the_allowable_distance_scan_sim), alert());
    }

    @Test
    public void scannedSimsGoIntoTheDealersStock() {
        ReadBarcode reader = (ReadBarcode) open(scanSim(), R.id.btnScanSim);
        // scan() returns the toast: an accepted SIM toasts its own serial, while a SIM already in
        // stock and a foreign serial get messages.
        assertEquals("8985506100000001001", scan(reader, "8985506100000001001"));
        assertEquals("This SIM is already in a dealer's stock.", scan(reader, "8985506100000000108"));
        assertEquals("This serial is not a SIM of the operator.", scan(reader, "8985506100000009999"));
        scan(reader, "8985506100000001003");
        Activity preview = open(reader, scannedList(reader));
        assertEquals(2, ((ListView) preview.findViewById(R.id.listView_serial)).getCount());
        assertTrue(open(preview, R.id.btn_next) instanceof ScanSimActivity);
        assertEquals("2 SIMs have been added to your stock.", toast());
        // Only 1001 and 1003 were imported. 1002 was never scanned and has an empty dealer, so the
        // joined string ends with a space.
        assertEquals(DEALER + " " + DEALER + " ", stock("8985506100000001001") + " " + stock("8985506100000001003")
                + " " + stock("8985506100000001002"));
    }

    @Test
    public void reportShowsTheImportedSimsByModel() {
        ReadBarcode reader = (ReadBarcode) open(scanSim(), R.id.btnScanSim);
        scan(reader, "8985506100000001002");
        // The chain goes from the scanner to the scanned list, then back to Scan SIM through next,
        // then into the report.
        Activity report = open(open(open(reader, scannedList(reader)), R.id.btn_next), R.id.btnReportScanSerial);
        assertEquals("2", texts(report, R.id.txttotalScanSerial));
        // A report row reads goods, total and inventory; the detail lists that model's three SIMs,
        // the last being 1002, scanned just now and still Idle.
        assertEquals("4G SIM 3 2", texts(row(report, 0), R.id.textView_goods, R.id.textView_total, R.id.textView_inventory));
        Activity detail = open(report, row(report, 0).findViewById(R.id.textView_image));
        assertEquals("3", texts(detail, R.id.txttotalScanSerial));
        assertEquals("8985506100000000102 Actived", texts(row(detail, 1), R.id.textView_serial, R.id.textView_status));
        assertEquals("8985506100000001002 Idle", texts(row(detail, 2), R.id.textView_serial, R.id.textView_status));
        assertTrue(texts(row(detail, 2), R.id.textView_scan_date).startsWith(day(0)));
    }

    @Test
    public void loyaltyPointsFromTheDrawer() {
        Activity main = login(DEALER, "dealer456");
        View bonus = drawer(main, R.string.screens_drawer_bonus_score).getView();
        assertEquals("[4G SIM 2, Prepaid SIM 1] 3", points(bonus));
        assertEquals("Remaining from last year: 320 (Gold)", texts(bonus, R.id.tvExistLastYear, R.id.tvRankLastYear));
        // This year's score is not fixed by the test, so it is parsed back and the total is
        // checked as 320 plus it.
        int thisYear = Integer.parseInt(texts(bonus, R.id.tvScoreThisYear).replace("Score this year: ", ""));
        assertEquals("Total: " + (320 + thisYear), texts(bonus, R.id.tvTotalScore));
        // The 30-day tab widens the counts, adding a Tourist SIM kit row.
        assertEquals("[4G SIM 3, Prepaid SIM 2, Tourist SIM kit 1] 6", points(click(main, bonus, R.id.tab_30days_ago)));

        View search = click(main, bonus, R.id.btnSearch);
        // The search screen opens with the from date set to 30 days ago.
        assertEquals(day(-30), texts(search, R.id.tvFromDate));
        searchPoints(search, day(-15), day(0));
        // Robolectric's Activity.onBackPressed only finishes; Android first pops the fragments, as done here.
        assertTrue(main.isFinishing());
        shadowOf(main).resetIsFinishing();
        main.getFragmentManager().popBackStackImmediate();
        assertEquals("[4G SIM 3, Prepaid SIM 2] 5", points(content(main)));

        // The first row's detail lists 3 SIMs. Row 0 was scanned two days ago and activated
        // yesterday; row 2 was activated today.
        View detail = click(main, rows(bonus.findViewById(R.id.listView_report_bonus_score)).get(0), R.id.btnDetail);
        assertEquals("3", texts(detail, R.id.tvTotal));
        List<View> sims = rows(detail.findViewById(R.id.rcScanSimDetail));
        assertEquals("8985506100000000104 " + day(-1), texts(sims.get(0), R.id.tvSerial, R.id.tvActiveDate));
        assertTrue(texts(sims.get(0), R.id.tvScanDate).startsWith(day(-2)));
        assertEquals("8985506100000000102 " + day(0), texts(sims.get(2), R.id.tvSerial, R.id.tvActiveDate));

        main.getFragmentManager().popBackStackImmediate();
        // With the token cleared, the next gateway call fails as an expired session: the list is
        // empty, shown as "[] 0", and an alert is raised.
        Login.token = "";
        assertEquals("[] 0", points(click(main, content(main), R.id.tab_30days_ago)));
        assertEquals(string(R.string.gw_session_expired), alert());
    }

    @Test
    public void scanSimNeedsPermissionGpsAndAFix() {
        device(false, false, 0, 0);
        Activity main = login("0971000003", "shop789");
        menu(main, R.string.scan_sim_dealer);
        // The permission prompt is a startActivityForResult, so denying both permissions is faked
        // by answering that request.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(NAMES, request.getStringArrayExtra(NAMES))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));
        assertEquals(context.getString(R.string.request_location_permission_scan_sim) + "\n"
                + context.getString(R.string.request_location_permission_guide), alert());
        // OK on the permission guide opens the app's details settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, button(DialogInterface.BUTTON_POSITIVE, main));

        device(true, false, 0, 0);
        menu(main, R.string.scan_sim_dealer);
        assertEquals(context.getString(R.string.location_is_disabled), alert());
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button starts no activity, but a new dialog is showing afterwards; its
        // positive button opens the location settings.
        assertEquals(null, button(DialogInterface.BUTTON_NEGATIVE, main));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != first && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, button(DialogInterface.BUTTON_POSITIVE, main));

        // Latitude 0 sets no fix, so with permission and GPS on, the gate stops at an
        // unknown-location alert and Home stays.
        device(true, true, 0, 0);
        assertEquals(main, menu(main, R.string.scan_sim_dealer));
        assertEquals(context.getString(R.string.unknown_location), alert());
    }

    @Test
    public void wrongBarcodeAndRefusedImport() {
        ReadBarcode reader = (ReadBarcode) open(scanSim(), R.id.btnScanSim);
        // A code that is not a serial brings up a dialog instead of a toast.
        scan(reader, "12345");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        scan(reader, "8985506100000001004");
        scan(reader, "8985506100000001005");
        // Giving 1005 to another dealer after it was scanned makes the import fail at next. The
        // preview stays, with only 1005 in red.
        gateway.state.find("scansim_sim", "serial", "8985506100000001005").put("dealer", "0971000003");
        Activity preview = open(reader, scannedList(reader));
        assertEquals(preview, open(preview, R.id.btn_next));
        assertEquals("This SIM is already in a dealer's stock. (8985506100000001005)", alert());
        ListView list = preview.findViewById(R.id.listView_serial);
        for (int i = 0; i < 2; i++) {
            TextView serial = list.getAdapter().getView(i, null, list).findViewById(R.id.textView_pos_name);
            assertEquals(serial.getText().toString().endsWith("5"), serial.getCurrentTextColor() == Color.RED);
        }
        // 1004 is not imported either, so the whole import is refused.
        assertEquals("", stock("8985506100000001004"));
    }

    @Test
    public void reportDateChecks() {
        Activity report = open(scanSim(), R.id.btnReportScanSerial);
        // The checks fire in this order. An empty from date also opens a date picker. A range from
        // 31 days ago is too long, while 15 days is accepted.
        search(report, "", day(0), R.string.error_choose_fromDate);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        search(report, day(0), "", R.string.error_choose_toDate);
        search(report, day(1), day(1), R.string.confirm_fromDate_cannot_bigger_than_currentDate);
        search(report, day(0), day(1), R.string.confirm_toDate_cannot_bigger_than_currentDate);
        search(report, day(0), day(-1), R.string.confirm_fromDate_cannot_bigger_than_toDate);
        search(report, day(-31), day(0), R.string.confirm_search_period);
        ((TextView) report.findViewById(R.id.textView_fromDate)).setText(day(-15));
        open(report, R.id.btn_search);
        assertEquals("4G SIM 3 1", texts(row(report, 0), R.id.textView_goods, R.id.textView_total, R.id.textView_inventory));
        assertEquals("Prepaid SIM 2 2", texts(row(report, 1), R.id.textView_goods, R.id.textView_total, R.id.textView_inventory));
        ((TextView) report.findViewById(R.id.textView_fromDate)).setText(day(-30));
        ((TextView) report.findViewById(R.id.textView_toDate)).setText(day(-25));
        open(report, R.id.btn_search);
        // A range with no scans gives a total of 0 and an empty list.
        assertEquals("0 0", texts(report, R.id.txttotalScanSerial) + " "
                + ((ListView) report.findViewById(R.id.listView_report_scan_serial)).getCount());
    }

    @Test
    public void loyaltySearchChecks() {
        Activity main = login(DEALER, "dealer456");
        View search = click(main, drawer(main, R.string.screens_drawer_bonus_score).getView(), R.id.btnSearch);
        // The loyalty search shows range errors as toasts, while a valid range with no data raises
        // an alert.
        searchPoints(search, day(1), day(0));
        assertToast(R.string.confirm_fromDate_cannot_bigger_than_currentDate);
        searchPoints(search, day(-40), day(0));
        assertToast(R.string.confirm_search_period);
        searchPoints(search, day(-30), day(-25));
        assertEquals("Not found data!", alert());
    }

    /** The device: the location permission, GPS and a fix (when latitude is not 0). */
    private void device(boolean permission, boolean gps, double latitude, double longitude) {
        // Permissions are only granted here, never revoked, so a later call with false keeps an
        // earlier grant.
        if (permission) {
            shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        LocationManager manager = context.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        // Latitude 0 means no fix, so 0 cannot stand for a real latitude here.
        if (latitude != 0) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(fix);
        }
    }

    /** Logs in 20 m from the agent point and opens Scan SIM from Home's menu. */
    private Activity scanSim() {
        // This point is 0.00015° of latitude (about 17 m) and 0.0001° of longitude (about 11 m)
        // from the agent point, roughly 20 m away.
        device(true, true, 11.568450, 104.921200);
        return menu(login(DEALER, "dealer456"), R.string.scan_sim_dealer);
    }

    /** Clicks a view of a frame's screen; returns the screen then shown in the frame. */
    private static View click(Activity main, View screen, int id) {
        screen.findViewById(id).performClick();
        idle();
        // Returns the fragment shown after the click has been idled through, which may be a new
        // screen rather than the clicked one.
        return content(main);
    }

    private static View content(Activity main) {
        return main.getFragmentManager().findFragmentById(R.id.frame_container).getView();
    }

    /** Gives the scanner a frame with this text; returns the latest toast. */
    private static String scan(ReadBarcode reader, String text) {
        // The Result has no raw bytes or points, only text and format, which is all the scanner
        // reads here.
        reader.handleResult(new Result(text, null, null, BarcodeFormat.CODE_128));
        idle();
        return toast();
    }

    /** The scanner's "Scanned list" button. */
    private static View scannedList(Activity reader) {
        ArrayList<View> found = new ArrayList<>();
        // The button is found by its visible text, and the first match is used.
        reader.getWindow().getDecorView().findViewsWithText(found, reader.getString(R.string.screens_scanned_list),
                View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** The dealer whose stock holds the SIM at the stand-in. */
    private String stock(String serial) {
        // A SIM in no stock gives an empty dealer, as the test above shows.
        return gateway.state.find("scansim_sim", "serial", serial).get("dealer");
    }

    private void search(Activity report, String from, String to, int message) {
        ((TextView) report.findViewById(R.id.textView_fromDate)).setText(from);
        ((TextView) report.findViewById(R.id.textView_toDate)).setText(to);
        report.findViewById(R.id.btn_search).performClick();
        assertToast(message);
    }

    private static void searchPoints(View search, String from, String to) {
        ((TextView) search.findViewById(R.id.tvFromDate)).setText(from);
        ((TextView) search.findViewById(R.id.tvToDate)).setText(to);
        // The search view's context is the main activity that hosts the fragment, so click() can
        // read the next screen from its frame.
        click((Activity) search.getContext(), search, R.id.btnSearch);
    }

    private static View row(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.listView_report_scan_serial);
        // A fresh row is built for the position with no recycled view, so rows off screen can be
        // read too.
        return list.getAdapter().getView(position, null, list);
    }

    /** The rows of the points list as "model score", then the SIMs counted. */
    private static String points(View bonus) {
        List<String> rows = new ArrayList<>();
        for (View row : rows(bonus.findViewById(R.id.listView_report_bonus_score))) {
            // Each row gives "model score". The list's toString plus the total yields strings like
            // "[4G SIM 2, Prepaid SIM 1] 3".
            rows.add(texts(row, R.id.tvType, R.id.tvBonusScore));
        }
        return rows + " " + texts(bonus, R.id.tvTotalStockSerial);
    }

    /** The rows of the list, each laid out as the user sees it when scrolled to. */
    private static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(show(list, i));
        }
        return rows;
    }

    private static String texts(View view, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            // Texts are joined with single spaces and no leading space; if the first text is
            // empty, no separator is added before the second.
            texts.append(texts.length() == 0 ? "" : " ").append(((TextView) view.findViewById(id)).getText());
        }
        return texts.toString();
    }

    private static String texts(Activity screen, int... ids) {
        return texts(screen.getWindow().getDecorView(), ids);
    }

    /** Clicks the button of the latest dialog; returns the action of the screen it starts (null: none). */
    private static String button(int which, Activity main) {
        // Idling first lets the dialog appear. The result is the action of the activity the click
        // starts, or null when it starts none.
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getAction();
    }

    /** Today plus the given days, as the date fields show it. */
    private static String day(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        // For example, day(-30) steps back across month ends through Calendar and prints as
        // dd/MM/yyyy.
        return new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
    }
}
