package com.alnerix.mdealer.ftth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.cashin.EmoneyTest;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class FtthTest extends EmoneyTest {
    @Test
    public void requestIsRegisteredAndShowsInTheReportWithItsProgress() {
        Activity menu = ftthMenu();
        click(menu, R.id.rlReport);
        Activity report = follow(menu);
        MaterialSpinner statuses = report.findViewById(R.id.spProduct);
        assertEquals("[All statuses, New, Received, Installing, Finished, Cancelled]", statuses.getItems().toString());
        assertEquals("[Meas Sokha, Chea Dara, Heng Lina, Ouk Sambath]", names(report).toString());
        pick(statuses, "Installing");
        assertEquals("1 [Meas Sokha]", text(report, R.id.tvTotal) + " " + names(report));
        Activity detail = open(report, 0);
        assertEquals("Status: Installing", text(detail, R.id.tvStatus));
        assertEquals("Home 30 Mbps: 30 USD a month\nRouter included\nInstallation free with a 12-month contract",
                text(detail, R.id.tvPackage));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvStatus3).getVisibility());

        click(menu, R.id.rlRegister);
        Activity register = follow(menu);
        type(register, R.id.etCustomerName, "Sok Pisey");
        type(register, R.id.etCustomerPhone, "0977445566");
        type(register, R.id.etCustomerMail, "pisey@example.com");
        type(register, R.id.etAddress, "#21 St 360, Phnom Penh");
        type(register, R.id.etSpeed, "50 Mbps");
        click(register, R.id.btnRegister);
        assertAlert("The FTTH request 10007 for Sok Pisey has been registered.");
        clickDialogButton(context.getString(R.string.ok));
        assertTrue(register.isFinishing());

        click(menu, R.id.rlReport);
        report = follow(menu);
        assertEquals("5 [Sok Pisey, Meas Sokha, Chea Dara, Heng Lina, Ouk Sambath]", text(report, R.id.tvTotal) + " " + names(report));
        detail = open(report, 0);
        assertEquals("Status: New", text(detail, R.id.tvStatus));
        assertEquals("Requested by: 971000002", text(detail, R.id.tvAccount));
    }

    @Test
    public void registerChecksTheFieldsAndTheGatewaysRules() {
        Activity menu = ftthMenu();
        click(menu, R.id.rlRegister);
        Activity register = follow(menu);
        click(register, R.id.btnRegister);
        assertToast(R.string.please_enter_valid_fullname);
        type(register, R.id.etCustomerName, "Sok Pisey");
        click(register, R.id.btnRegister);
        assertToast(R.string.please_enter_a_valid_phone_number);
        type(register, R.id.etCustomerPhone, "12345");
        click(register, R.id.btnRegister);
        assertToast(R.string.required_information);
        type(register, R.id.etAddress, "#21 St 360, Phnom Penh");
        type(register, R.id.etSpeed, "40");
        click(register, R.id.btnRegister);
        assertAlert("The customer's phone number is not valid.");
        type(register, R.id.etCustomerPhone, "0977001122");
        type(register, R.id.etCustomerMail, "pisey@");
        click(register, R.id.btnRegister);
        assertAlert("The customer's email address is not valid.");
        type(register, R.id.etCustomerMail, "");
        click(register, R.id.btnRegister);
        assertAlert("No FTTH package has this speed. The speeds are 10, 30, 50 Mbps.");
        type(register, R.id.etSpeed, "30Mbps");
        click(register, R.id.btnRegister);
        assertAlert("The request 10001 for this phone number is still in progress.");
    }

    @Test
    public void searchFiltersByDatesPhoneAndRequestIdAndACancelledRequestShowsSo() {
        Activity menu = ftthMenu();
        click(menu, R.id.rlReport);
        Activity report = follow(menu);
        search(report, "0967003344", "");
        assertEquals("[Chea Dara]", names(report).toString());
        search(report, "", "10003");
        assertEquals("[Heng Lina]", names(report).toString());
        Activity detail = open(report, 0);
        assertEquals(context.getString(R.string.ftth_status_cancel), text(detail, R.id.tvStatus4));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.tvStatus3).getVisibility());
        search(report, "", "");
        assertEquals("4", text(report, R.id.tvTotal));
    }

    private Activity ftthMenu() {
        Activity cellMenu = menu(R.string.sell_service_menu);
        click(cellMenu, R.id.lnFTTH);
        return follow(cellMenu);
    }

    /** Types into the search dialog and searches. */
    private static void search(Activity report, String phone, String requestId) {
        click(report, R.id.imageView_search);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPhoneNumber)).setText(phone);
        ((EditText) dialog.findViewById(R.id.etRequestId)).setText(requestId);
        dialog.findViewById(R.id.btnSearch).performClick();
        idle();
    }

    private Activity open(Activity report, int row) {
        RecyclerView list = laidOut(report);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        return follow(report);
    }

    private static List<String> names(Activity report) {
        RecyclerView list = laidOut(report);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvCustomerName)).getText().toString());
        }
        return names;
    }

    private static RecyclerView laidOut(Activity report) {
        RecyclerView list = report.findViewById(R.id.rcvRequest);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2560);
        return list;
    }

    private static void pick(MaterialSpinner spinner, String item) {
        spinner.expand();
        ListView items = spinner.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(item)) {
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }
}
