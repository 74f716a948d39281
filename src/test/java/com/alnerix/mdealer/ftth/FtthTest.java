/*
 * Tests the FTTH screens reached from the sell-service menu. It checks the report's status filter
 * and list, and a request's detail with its package and progress marks. It then registers a
 * request that afterwards heads the report. It runs the register form's own checks and then the
 * gateway's refusals, and the report's search by phone or request id with a cancelled request's
 * detail. Lists are read from the children of the RecyclerView laid out by laidOut, so row indexes
 * count child views.
 */
package com.alnerix.mdealer.ftth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.report.ReportScreensTest;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class FtthTest extends ReportScreensTest {
    @Test
    public void requestIsRegisteredAndShowsInTheReportWithItsProgress() {
        // The FTTH menu is kept so the register screen and a second report can be opened from it
        // later.
        Activity menu = open(menu(R.string.sell_service_menu), R.id.lnFTTH), report = open(menu, R.id.rlReport);
        MaterialSpinner statuses = report.findViewById(R.id.spProduct);
        assertEquals("[All statuses, New, Received, Installing, Finished, Cancelled]", statuses.getItems().toString());
        assertEquals("[Meas Sokha, Chea Dara, Heng Lina, Ouk Sambath]", names(report).toString());
        pick(statuses, "Installing");
        // Picking Installing leaves one request; the total and the names are joined so one
        // assertion checks both.
        assertEquals("1 [Meas Sokha]", text(report, R.id.tvTotal) + " " + names(report));
        Activity detail = row(report, 0);
        assertEquals("Status: Installing", text(detail, R.id.tvStatus));
        assertEquals("Home 30 Mbps: 30 USD a month\nRouter included\nInstallation free with a 12-month contract",
                text(detail, R.id.tvPackage));
        // The third status mark is visible for an installing request, but invisible for the
        // cancelled one in the search test.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvStatus3).getVisibility());

        Activity register = open(menu, R.id.rlRegister);
        fill(register, "Sok Pisey", "0977445566", "pisey@example.com", "#21 St 360, Phnom Penh", "50 Mbps");
        // The alert carries the new request's id, 10007, and the customer's name.
        clickAlerts(register, R.id.btnRegister, "The FTTH request 10007 for Sok Pisey has been registered.");
        clickDialogButton(context.getString(R.string.ok));
        assertTrue(register.isFinishing());
        // A new report is opened rather than the old one reused, so the list loads again with the
        // new request first.
        report = open(menu, R.id.rlReport);
        assertEquals("5 [Sok Pisey, Meas Sokha, Chea Dara, Heng Lina, Ouk Sambath]", text(report, R.id.tvTotal) + " " + names(report));
        detail = row(report, 0);
        // The requester shows as the dealer's number 0971000002 without its leading 0.
        assertEquals("Status: New Requested by: 971000002", text(detail, R.id.tvStatus) + " " + text(detail, R.id.tvAccount));
    }

    @Test
    public void registerChecksTheFieldsAndTheGatewaysRules() {
        Activity register = open(open(menu(R.string.sell_service_menu), R.id.lnFTTH), R.id.rlRegister);
        clickSays(register, R.id.btnRegister, R.string.please_enter_valid_fullname);
        fill(register, "Sok Pisey", "", "", "", "");
        clickSays(register, R.id.btnRegister, R.string.please_enter_a_valid_phone_number);
        fill(register, "Sok Pisey", "12345", "", "", "");
        // The form's own checks come first, and each click reports the first gap: name, then
        // phone, then a required field while address and speed are empty.
        clickSays(register, R.id.btnRegister, R.string.required_information);
        fill(register, "Sok Pisey", "12345", "", "#21 St 360, Phnom Penh", "40");
        // With every local check met, the gateway takes over; it refuses the five-digit phone.
        clickAlerts(register, R.id.btnRegister, "The customer's phone number is not valid.");
        fill(register, "Sok Pisey", "0977001122", "pisey@", "#21 St 360, Phnom Penh", "40");
        clickAlerts(register, R.id.btnRegister, "The customer's email address is not valid.");
        fill(register, "Sok Pisey", "0977001122", "", "#21 St 360, Phnom Penh", "40");
        // An empty mail passes, so the speed of 40 is refused next, and its message lists the
        // speeds on offer.
        clickAlerts(register, R.id.btnRegister, "No FTTH package has this speed. The speeds are 10, 30, 50 Mbps.");
        fill(register, "Sok Pisey", "0977001122", "", "#21 St 360, Phnom Penh", "30Mbps");
        // "30Mbps" is accepted as the 30 speed; the refusal left is request 10001 still open for
        // this phone.
        clickAlerts(register, R.id.btnRegister, "The request 10001 for this phone number is still in progress.");
    }

    @Test
    public void searchFiltersByPhoneAndRequestIdAndACancelledRequestShowsSo() {
        Activity report = open(open(menu(R.string.sell_service_menu), R.id.lnFTTH), R.id.rlReport);
        search(report, "0967003344", "");
        assertEquals("[Chea Dara]", names(report).toString());
        search(report, "", "10003");
        assertEquals("[Heng Lina]", names(report).toString());
        Activity detail = row(report, 0);
        assertEquals(context.getString(R.string.ftth_status_cancel), text(detail, R.id.tvStatus4));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.tvStatus3).getVisibility());
    }

    /**
     * All five fields are set on each call, so empty strings clear values typed earlier.
     */
    private static void fill(Activity register, String name, String phone, String mail, String address, String speed) {
        type(register, R.id.etCustomerName, name);
        type(register, R.id.etCustomerPhone, phone);
        type(register, R.id.etCustomerMail, mail);
        type(register, R.id.etAddress, address);
        type(register, R.id.etSpeed, speed);
    }

    /**
     * Both search fields are always set, so an empty string clears that filter before the search
     * runs.
     */
    private static void search(Activity report, String phone, String requestId) {
        click(report, R.id.imageView_search);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPhoneNumber)).setText(phone);
        ((EditText) dialog.findViewById(R.id.etRequestId)).setText(requestId);
        dialog.findViewById(R.id.btnSearch).performClick();
        idle();
    }

    private Activity row(Activity report, int row) {
        // row counts the laid-out child views, and the click opens that request's detail.
        laidOut((RecyclerView) report.findViewById(R.id.rcvRequest), 4000).getChildAt(row).performClick();
        return follow(report);
    }

    private static List<String> names(Activity report) {
        RecyclerView list = laidOut(report.findViewById(R.id.rcvRequest), 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Names are read in the order of the child views, which is the order the report shows.
            names.add(text(list.getChildAt(i), R.id.tvCustomerName));
        }
        return names;
    }
}
