/*
 * Tests number restore for the agent 0971000001. A search by number, after one failed search, also
 * needs the captcha, whose code is read from the restore_captcha row of that dealer. A request
 * then needs a new serial, a reason and three photos before a yes confirmation. Success is checked
 * through the alert text, the cleared phone field, and the restore_request and restore_number
 * rows.
 */
package com.alnerix.mdealer.RestoreNumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.alnerix.mdealer.ChangeSimAO.ChangeSimAppTest;
import com.alnerix.mdealer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.Map;

public class RestoreNumberTest extends ChangeSimAppTest {
    @Test
    public void searchedWithCaptchaTheNumberIsRestoredOnTheNewSim() throws Exception {
        Activity restore = menu(login("0971000001", "agent123"), R.string.restore_number);
        assertTrue(restore instanceof RestoreNumberActivity);
        type(restore, R.id.edPhoneNumber, "0975300009");
        click(restore, R.id.btnSearch);
        // The first search for an unknown number fails and turns the captcha on; the code shown on
        // screen matches the gateway row.
        assertEquals(context.getString(R.string.gw_restore_not_found), closeAlert());
        assertEquals(captcha(), text(restore, R.id.tvCaptcha));
        type(restore, R.id.edPhoneNumber, "0975300001");
        // The second search must carry the captcha, taken from the same row the screen shows.
        type(restore, R.id.edCaptcha, captcha());
        click(restore, R.id.btnSearch);
        assertEquals("0975300001", text(restore, R.id.edIsdn));
        // The system can recreate the screen (a rotation) with the restored result in it.
        Bundle saved = new Bundle();
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(restore, saved);
        // The recreated instance is not kept, and the steps go on in the original activity, so
        // this only runs a restore from the saved bundle.
        Robolectric.buildActivity(RestoreNumberActivity.class, restore.getIntent()).setup(saved);

        type(restore, R.id.etNewSerial, "8985506020000200021");
        // This reason is stored as reasonId 1 in the request row checked below.
        pick(restore.findViewById(R.id.spReason), "SIM lost or broken");
        // The three photos are stored in this order as OLD_SERIAL,ID_CARD,COMMITED_FORM.
        photo(restore, R.id.imgOldSerial);
        photo(restore, R.id.imgIdCard);
        photo(restore, R.id.imgCommittedForm);
        click(restore, R.id.btnRequest);
        press(R.string.yes);
        // The typed serial is refused as not in stock; scanning 8985506020000200014 replaces it in
        // the field before the second request.
        assertEquals(context.getString(R.string.gw_restore_serial_not_in_stock), closeAlert());
        click(restore, R.id.imgSerialScan);
        scan(restore, "8985506020000200014");
        click(restore, R.id.btnRequest);
        press(R.string.yes);
        assertEquals("The number 0975300001 is restored on the SIM 8985506020000200014.", closeAlert());
        assertEquals("", text(restore, R.id.edPhoneNumber));
        Map<String, String> request = row("restore_request", "isdn", "0975300001");
        // Joining with "|" lets a single assertion cover the reason, the serial and the photo list
        // of the request.
        assertEquals("1|8985506020000200014|OLD_SERIAL,ID_CARD,COMMITED_FORM",
                request.get("reasonId") + "|" + request.get("serial") + "|" + request.get("photos"));
        assertEquals("restored", row("restore_number", "isdn", "0975300001").get("status"));
    }

    @Test
    public void searchAndRequestChecksShowTheirMessages() {
        Activity restore = menu(login("0971000001", "agent123"), R.string.restore_number);
        click(restore, R.id.btnSearch);
        assertToast(R.string.please_enter_a_valid_phone_number);
        type(restore, R.id.edPhoneNumber, "0975300003");
        click(restore, R.id.btnSearch);
        // 0975300003 is not found, which makes the captcha container visible, so the next search
        // without a code stops at a toast.
        assertEquals(context.getString(R.string.gw_restore_not_found), closeAlert());
        assertEquals(View.VISIBLE, restore.findViewById(R.id.captchaContainer).getVisibility());
        click(restore, R.id.btnSearch);
        assertToast(R.string.please_enter_captcha);
        type(restore, R.id.edCaptcha, "AAAA");
        click(restore, R.id.btnSearch);
        assertEquals(context.getString(R.string.gw_restore_wrong_captcha), closeAlert());
        // Refreshing changes the code, so it is read again from the row before the next search.
        click(restore, R.id.btnRefreshCaptcha);
        assertEquals(captcha(), text(restore, R.id.tvCaptcha));
        type(restore, R.id.edPhoneNumber, "0975300002");
        type(restore, R.id.edCaptcha, captcha());
        click(restore, R.id.btnSearch);

        // The request checks run in order: serial, then reason, then photos. Each toast appears
        // only once the earlier field is filled.
        click(restore, R.id.btnRequest);
        assertToast(R.string.please_enter_serial);
        type(restore, R.id.etNewSerial, "8985506020000200014");
        click(restore, R.id.btnRequest);
        assertToast(R.string.err_input_season);
        pick(restore.findViewById(R.id.spReason), "Customer came back");
        click(restore, R.id.btnRequest);
        assertToast(R.string.please_take_enough_3_photos);
    }

    /**
     * The code is keyed by the dealer's login, so it reflects the latest search or refresh.
     */
    private String captcha() {
        return row("restore_captcha", "dealer", "0971000001").get("code");
    }
}
