/*
 * Drives the change-SIM screens end to end for the agent 0971000001. A check screen takes the
 * subscriber number and either three contact numbers or the old SIM serial, and a form screen
 * takes the new serial before a yes confirmation. Each step reads its outcome from an inline
 * notice, from the latest alert (closed before the next click), or from the subscriber and SIM
 * rows in the gateway state.
 */
package com.alnerix.mdealer.ChangeSimAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.alnerix.mdealer.MainActivity;
import com.alnerix.mdealer.R;

import org.junit.Test;

public class ChangeSimOutsourceTest extends ChangeSimAppTest {
    @Test
    public void verifiedByContactsTheNumberMovesOntoTheNewSim() {
        Activity check = menu(login("0971000001", "agent123"), R.string.str_change_sim_ao);
        type(check, R.id.editText_phoneNumber, "0975100001");
        type(check, R.id.editText_phoneContact_1, "0882000013");
        type(check, R.id.editText_phoneContact_2, "0972000011");
        type(check, R.id.editText_phoneContact_3, "0962000012");
        click(check, R.id.btn_Check);
        Activity form = follow(check);
        assertEquals("0975100001", text(form, R.id.editText_phoneNumber));
        // Only the short serial 200011 is typed, yet the row checked below holds
        // 8985506020000200011, so the stored serial is the full one.
        type(form, R.id.editText_serialNumber, "200011");
        click(form, R.id.btn_Submit);
        press(R.string.yes);
        assertEquals("The SIM of 0975100001 was changed successfully.", closeAlert());
        assertTrue(follow(form) instanceof MainActivity);
        // The move shows in two rows: the subscriber now points at the new serial, and that SIM's
        // status becomes used.
        assertEquals("8985506020000200011", row("changesim_subscriber", "isdn", "0975100001").get("serial"));
        assertEquals("used", row("changesim_sim", "serial", "8985506020000200011").get("status"));
    }

    @Test
    public void customerAndNewSimChecksShowTheirMessages() {
        Activity check = menu(login("0971000001", "agent123"), R.string.str_change_sim_ao);
        // With nothing typed, the check stops at the required notice under the phone field.
        click(check, R.id.btn_Check);
        assertEquals(context.getString(R.string.required_information), text(check, R.id.txt_phoneNumber_notify));
        type(check, R.id.editText_phoneNumber, "0975100002");
        // Contact 1 (0881) fails inline first. Once it is fixed, the repeated 0972000021 in
        // contacts 2 and 3 is reported by an alert, and changing contact 3 to 0882000024 brings a
        // different alert.
        type(check, R.id.editText_phoneContact_1, "0881");
        type(check, R.id.editText_phoneContact_2, "0972000021");
        type(check, R.id.editText_phoneContact_3, "0972000021");
        click(check, R.id.btn_Check);
        assertEquals(context.getString(R.string.invalid_isdn_contact1), text(check, R.id.txt_phoneNumber_contact_1));
        type(check, R.id.editText_phoneContact_1, "0962000022");
        click(check, R.id.btn_Check);
        assertEquals(context.getString(R.string.invalid_isdn_contact2_3), closeAlert());
        type(check, R.id.editText_phoneContact_3, "0882000024");
        click(check, R.id.btn_Check);
        assertEquals(context.getString(R.string.invalid_call_isdn_contact_3), closeAlert());
        // With all three contacts cleared, the following checks go by the old SIM serial instead.
        for (int contact : new int[]{R.id.editText_phoneContact_1, R.id.editText_phoneContact_2, R.id.editText_phoneContact_3}) {
            type(check, contact, "");
        }
        type(check, R.id.editText_serialNumberOld, "00022");
        click(check, R.id.btn_Check);
        assertEquals(View.VISIBLE, check.findViewById(R.id.txt_serialNumberOld_notify).getVisibility());
        type(check, R.id.editText_serialNumberOld, "100011");
        click(check, R.id.btn_Check);
        // 100011 gets past the notice shown for 00022 but is refused by an alert; scanning the
        // full serial then lets the check through.
        assertEquals(context.getString(R.string.SERIAL_INPUT_ERROR_OA), closeAlert());
        click(check, R.id.btnScanSimOld);
        scan(check, "8985506010000100022");
        click(check, R.id.btn_Check);

        Activity form = follow(check);
        type(form, R.id.editText_serialNumber, "200021");
        click(form, R.id.btn_Submit);
        // 200021 is refused as not in stock. In kit mode the kit phone number is required first,
        // then the serial error appears, and 200013 is finally accepted.
        assertEquals(context.getString(R.string.msg_serial_is_not_instock), closeAlert());
        click(form, R.id.btnRadioKit);
        click(form, R.id.btn_Submit);
        assertEquals(context.getString(R.string.required_information), text(form, R.id.txt_kitNumber_notify));
        type(form, R.id.edt_kitPhoneNumber, "0975200001");
        click(form, R.id.btn_Submit);
        assertEquals(context.getString(R.string.scan_serial_error), closeAlert());
        type(form, R.id.editText_serialNumber, "200013");
        click(form, R.id.btn_Submit);
        press(R.string.yes);
        assertEquals("The SIM of 0975100002 was changed successfully.", closeAlert());
        assertEquals("8985506020000200013", row("changesim_subscriber", "isdn", "0975100002").get("serial"));
    }
}
