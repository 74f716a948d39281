package com.alnerix.mdealer.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.ScanSim.ScanSimActivity;
import com.alnerix.mdealer.ScanSim.ScanSimAppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home opens Scan SIM only with the location permission, GPS on and a fix within 50 m of the agent point. */
public class ScanSimGateTest extends ScanSimAppTest {
    @Test
    public void scanSimOpensNearTheAgentPointOnly() {
        assertTrue(scanSim() instanceof ScanSimActivity);

        device(true, true, 11.569000, 104.921100);
        Activity main = login(DEALER, "dealer456");
        assertEquals(main, menu(main, R.string.scan_sim_dealer));
        assertEquals(context.getString(R.string.err_exceed_the_allowable_distance_scan_sim), message());
    }

    @Test
    public void scanSimNeedsPermissionGpsAndAFix() {
        device(false, false, 0, 0);
        Activity main = login("0971000003", "shop789");
        menu(main, R.string.scan_sim_dealer);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                        request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));
        assertEquals(context.getString(R.string.request_location_permission_scan_sim) + "\n"
                + context.getString(R.string.request_location_permission_guide), message());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, button(DialogInterface.BUTTON_POSITIVE, main));

        device(true, false, 0, 0);
        menu(main, R.string.scan_sim_dealer);
        assertEquals(context.getString(R.string.location_is_disabled), message());
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        idle();
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != first && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, button(DialogInterface.BUTTON_POSITIVE, main));

        device(true, true, 0, 0);
        assertEquals(main, menu(main, R.string.scan_sim_dealer));
        assertEquals(context.getString(R.string.unknown_location), message());
    }

    @Test
    public void lockedDealerHasNoScanSim() {
        Activity main = login("0971000004", "digital321");
        try {
            menu(main, R.string.scan_sim_dealer);
            throw new IllegalStateException("Scan SIM is in the menu");
        } catch (AssertionError expected) {
        }
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Clicks the button of the latest dialog; returns the action of the screen it starts. */
    private static String button(int which, Activity main) {
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        return shadowOf(main).getNextStartedActivity().getAction();
    }
}
