/*
 * Drives the e-money account registration screens under Robolectric and checks both a complete
 * upgrade and each input the screens refuse. Each test logs in, opens the registration menu entry
 * and enters the account's number through number, which gives the details screen. Next, send takes
 * the three photos, submits them and waits for the progress dialog to close before following the
 * next screen. Results are checked in the dialogs shown and in the gateway state's upgrade_account
 * row for the number, which row returns as pipe-joined columns.
 */
package com.alnerix.mdealer.updateCustomerProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;

import com.alnerix.mdealer.MainActivity;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.updateSimProfile.UpdateTest;
import com.alnerix.mdealer.verify.VerifyOTP;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

public class AccountUpgradeTest extends UpdateTest {
    @Test
    public void accountDetailsAreRegisteredWithOtp() throws Exception {
        Activity form = menu(login("0971000002", "dealer456"), R.string.register_emoney_account_information);
        // The number is one the gateway accepts, so the screen followed after Next is the details
        // form; the assertion shows that the number is carried over from the first form.
        Activity host = number(form, "0972200001");
        assertEquals("0972200001", text(host, R.id.editText_phone_number));
        type(host, R.id.editText_full_name, "LY SOKHA");
        birthDate(host, LocalDate.of(1995, 7, 20));
        click(host, R.id.checkBox_female);
        click(host, R.id.checkBox_passport);
        type(host, R.id.editText_id_number, "N7654321");
        click(host, R.id.btn_next);
        // In this flow, submitting with the photos opens a code screen before anything is saved.
        // The next test shows a flow where success comes straight away.
        Activity verify = send(host);
        assertTrue(verify instanceof VerifyOTP);
        // An empty code is caught on the screen itself: the inline notice changes and no dialog is
        // shown.
        click(verify, R.id.btn_next);
        assertEquals(string(R.string.wrong_verify_code_input), text(verify, R.id.textView_VerifyOTP_notify));
        type(verify, R.id.editText_verify_code, "12345");
        click(verify, R.id.btn_next);
        assertDialog(R.string.gw_wrong_otp);
        // The resend happens only after pass(300). The request dialog's button must be clicked
        // before the gateway reports that a new code was sent.
        pass(300);
        click(verify, R.id.btn_resend);
        clickDialogButton(string(R.string.request));
        assertDialog(R.string.gw_upgrade_otp_sent);
        // The OTP screen's intent carries the transaction id. That id keys the upgrade_trans row
        // whose otp column holds the code just resent, so the test always types the current code.
        String transId = verify.getIntent().getStringExtra("INTENT_TRANSID");
        type(verify, R.id.editText_verify_code, gateway.state.find("upgrade_trans", "transId", transId).get("otp"));
        click(verify, R.id.btn_next);
        assertDialog(R.string.update_customer_profile_success, "0972200001");
        clickDialogButton(string(R.string.ok));
        // Robolectric does not pass a finished activity's result back to its caller by itself.
        // Handing the OTP screen's result code and intent to the host is what lets the host move
        // on to MainActivity.
        shadowOf(host).receiveResult(verify.getIntent(), shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        assertTrue(follow(host) instanceof MainActivity);
        // The expected values follow from the choices made above: sex is 2 for the female box,
        // idType is 1 for passport, the birth date is in dd/MM/yyyy form, the images are in the
        // order taken, and the dealer is the number that logged in.
        assertEquals("full|LY SOKHA|2|20/07/1995|1|N7654321|FRONT_SIDE,BACK_SIDE,WITH_FACE_SIDE|0971000002", row("upgrade_account",
                "0972200001", "level", "name", "sex", "birthDay", "idType", "idNo", "images", "dealer"));
    }

    @Test
    public void numberAndDetailsAreChecked() throws Exception {
        Activity form = menu(login("0971000001", "agent123"), R.string.register_emoney_account_information);
        // With the number left empty, Next only shows the inline notice and the form stays open.
        click(form, R.id.btn_next);
        assertEquals(string(R.string.please_enter_phone_number), text(form, R.id.textView_phoneNumber_notify));
        // The screen that number returns is ignored here, because the refusal dialog keeps the
        // same form in use for the next number.
        number(form, "0979999999");
        assertDialog(R.string.gw_upgrade_account_not_found);
        number(form, "0972200003");
        assertDialog(R.string.gw_upgrade_account_done);

        Activity host = number(form, "0972200002");
        int year = LocalDate.now().getYear();
        // Each step is a name, a birth year or null, and the dialog expected. Fields keep their
        // values between steps, so the third step fails because no birth date has been picked yet.
        Object[][] steps = {{"", null, R.string.error_fullName}, {"LY-SOKHA", null, R.string.please_enter_valid_fullname},
                {"LY SOKHA", null, R.string.please_enter_valid_birthday}, {"LY SOKHA", year - 12, R.string.please_enter_valid_birthday},
                {"LY SOKHA", year - 121, R.string.please_enter_valid_birthday}};
        for (Object[] step : steps) {
            type(host, R.id.editText_full_name, (String) step[0]);
            if (step[1] != null) {
                birthDate(host, LocalDate.of((Integer) step[1], 1, 1));
            }
            click(host, R.id.btn_next);
            assertDialog((Integer) step[2]);
        }
        birthDate(host, LocalDate.of(year - 120, 1, 1));
        // For this account the Cambodian card type is refused as a type, before the ID number is
        // checked.
        click(host, R.id.checkBox_cambodia_card);
        click(host, R.id.btn_next);
        assertDialog(R.string.err_id_type_invalid);
        click(host, R.id.checkBox_other);
        click(host, R.id.btn_next);
        assertDialog(R.string.error_id_no);
        // A slash makes the ID number invalid, while the same letters and digits without it pass.
        type(host, R.id.editText_id_number, "OT/55");
        click(host, R.id.btn_next);
        assertDialog(R.string.err_id_number_invalid);
        type(host, R.id.editText_id_number, "OT55");
        click(host, R.id.btn_next);
        // Pressing Update before any photo is taken gives the photo-count dialog.
        click(host, R.id.btn_update);
        assertDialog(R.string.please_take_enough_3_photos);
        // In this flow the success dialog comes straight after submitting, with no code screen.
        send(host);
        assertDialog(R.string.update_customer_profile_success, "0972200002");
        clickDialogButton(string(R.string.ok));
        assertTrue(follow(host) instanceof MainActivity);
        // No gender box was clicked in this test, yet sex is stored as 1. The "other" ID type is
        // stored as -1.
        assertEquals("full|LY SOKHA|1|-1|OT55|0971000001", row("upgrade_account", "0972200002", "level", "name", "sex", "idType",
                "idNo", "dealer"));
    }

    /** The account's number, checked; the screen that opens. */
    private Activity number(Activity form, String isdn) {
        type(form, R.id.editText_phone_number, isdn);
        click(form, R.id.btn_next);
        return follow(form);
    }

    /** Takes the 3 photos and sends; the step builds the request on its own thread: waits until its progress closes. */
    private Activity send(Activity host) throws Exception {
        photo(host, R.id.imageView_front_picture);
        photo(host, R.id.imageView_back_picture);
        photo(host, R.id.imageView_with_face_picture);
        click(host, R.id.btn_update);
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        // The progress check gives up after 500 rounds of 10 ms, which is about five seconds.
        // After that the next screen is followed even if the dialog is still showing, with idle
        // called between sleeps so that work posted back to the main thread can run.
        return follow(host);
    }
}
