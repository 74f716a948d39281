/*
 * Tests changing a subscriber's SIM to a 4G one. A confirmed change stores the new serial and usim
 * flag for the number and closes the form. The second test shows refusals for a number already on
 * 4G and for a serial that is not a USIM. In kit mode it then shows an activated kit refused, a
 * closed confirmation that leaves the SIM free, and a confirmed change.
 */
package com.alnerix.mdealer.changeSIM4G;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.alnerix.mdealer.ChangeSimAO.ChangeSimAppTest;
import com.alnerix.mdealer.ChangeSimAO.DialogConfirm;
import com.alnerix.mdealer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ChangeSim4GTest extends ChangeSimAppTest {
    @Test
    public void confirmedChangePutsTheNumberOnA4GSim() {
        Activity form = menu(login("0971000002", "dealer456"), R.string.str_change_sim_4g);
        type(form, R.id.editText_phoneNumber, "0975100002");
        // Only the serial's last six digits are typed; the stored serial, as read back below, is
        // the full one ending in them.
        type(form, R.id.editText_serialNumber, "200021");
        click(form, R.id.btn_Submit);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof DialogConfirm);
        clickInDialog(R.id.btnSubmit);
        assertEquals(context.getString(R.string.msg_change_sim_success), closeAlert());
        assertTrue(form.isFinishing());
        // Both columns are joined into one string so a single assertion checks the serial and the
        // usim flag together.
        assertEquals("8985506020000200021|true", row("changesim_subscriber", "isdn", "0975100002").get("serial")
                + "|" + row("changesim_subscriber", "isdn", "0975100002").get("usim"));
    }

    @Test
    public void simAndKitChecksShowTheirMessages() {
        Activity form = menu(login("0971000002", "dealer456"), R.string.str_change_sim_4g);
        // Each row holds the phone, the serial and the alert expected for that pair.
        String[][] refusals = {{"0975100004", "200021", context.getString(R.string.msg_cust_phone_is_4g)},
                {"0975100001", "200022", context.getString(R.string.msg_serial_is_not_usim)}};
        for (String[] refusal : refusals) {
            type(form, R.id.editText_phoneNumber, refusal[0]);
            type(form, R.id.editText_serialNumber, refusal[1]);
            click(form, R.id.btn_Submit);
            assertEquals(refusal[2], closeAlert());
        }
        // Kit mode takes the kit's number in its own field; the subscriber phone field keeps what
        // was typed last.
        click(form, R.id.btnRadioKit);
        type(form, R.id.edt_kitPhoneNumber, "0975200003");
        type(form, R.id.editText_serialNumber, "200024");
        click(form, R.id.btn_Submit);
        assertEquals(context.getString(R.string.msg_kit_actived), closeAlert());
        type(form, R.id.edt_kitPhoneNumber, "0975200002");
        type(form, R.id.editText_serialNumber, "200023");
        click(form, R.id.btn_Submit);
        // Closing the confirmation without submitting leaves SIM 200023 free in changesim_sim.
        clickInDialog(R.id.btnClose);
        assertEquals("free", row("changesim_sim", "serial", "8985506020000200023").get("status"));
        click(form, R.id.btn_Submit);
        // The phone field still holds 0975100001 from the last refusal, so the confirmed change
        // gives that subscriber serial 8985506020000200023.
        clickInDialog(R.id.btnSubmit);
        assertEquals(context.getString(R.string.msg_change_sim_success), closeAlert());
        assertEquals("8985506020000200023", row("changesim_subscriber", "isdn", "0975100001").get("serial"));
    }
}
