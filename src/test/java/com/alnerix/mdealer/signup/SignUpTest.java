/*
 * Checks dealer sign-up from the launch screen against the gateway state: the form's validation
 * messages, the OTP step with its resend timer and wrong-OTP lock, and a login with the new
 * account. otp() reads the code the gateway stored for NEW, so it is called only after a
 * submission has reached the OTP step.
 */
package com.alnerix.mdealer.signup;

import static org.junit.Assert.*;

import android.app.Activity;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.login.LoginAppTest;

import org.junit.Test;

import java.util.List;

public class SignUpTest extends LoginAppTest {
    private static final String NEW = "0971000009";
    private static final int[] FIELDS = {R.id.editText_phone_number, R.id.editText_passWord, R.id.editText_passWord_confirm};

    /**
     * Looks up the signUp row whose msisdn is NEW in the gateway state and returns its otp value,
     * which the tests type back into the OTP field.
     */
    private String otp() {
        return gateway.state.find("signUp", "msisdn", NEW).get("otp");
    }

    @Test
    public void signUpWithOtpThenLogIn() {
        Activity signUp = open(launch(), R.id.btn_sign_up);
        // A valid form brings up the OTP container with no message.
        check(signUp, R.id.btn_sign_up, FIELDS, new Object[][]{{NEW, "digi123", "digi123", R.id.container_otp, null}});
        // After 61 seconds the resend button can be tapped. One second after a resend, the button
        // is hidden and the countdown container shows.
        pass(61);
        signUp.findViewById(R.id.btn_resend_otp).performClick();
        pass(1);
        assertTrue(!shown(signUp, R.id.btn_resend_otp) && shown(signUp, R.id.container_time_expried));
        check(signUp, R.id.btn_send_otp, new int[]{R.id.editText_otp}, new Object[][]{{otp(), 0, string(R.string.title_sign_up_success)}});
        clickDialogButton(string(R.string.title_continue));
        assertTrue(signUp.isFinishing());
        // The new dealer's menu ends with the buy-number entry.
        List<String> menu = menu(login(NEW, "digi123"));
        assertEquals(string(R.string.buy_number), menu.get(menu.size() - 1));
    }

    @Test
    public void signUpShowsEachError() {
        Activity signUp = open(launch(), R.id.btn_sign_up);
        // The length message is filled with 6 and 13. Both "ab123" (5 characters) and
        // "abcdefghi1234" (13 characters) get it.
        String length = string(R.string.password_leng_invalid, "6", "13");
        check(signUp, R.id.btn_sign_up, FIELDS, new Object[][]{
                {"", "", "", R.id.textView_phoneNumber_notify, string(R.string.required_information)},
                {"0501000009", "", "", R.id.textView_phoneNumber_notify, string(R.string.invalid_isdn)},
                {NEW, "", "", R.id.textView_password_notify, string(R.string.required_information)},
                {NEW, "ab123", "", R.id.textView_password_notify, length},
                {NEW, "abcdefghi1234", "", R.id.textView_password_notify, length},
                {NEW, "abcdefg", "", R.id.textView_password_notify, string(R.string.pass_must_contain_numeric)},
                {NEW, "digi123", "", R.id.textView_password_confirm_notify, string(R.string.required_information)},
                {NEW, "digi123", "digi124", R.id.textView_password_confirm_notify, string(R.string.error_confirm_password)},
                {DEALER, "digi123", "digi123", 0, "This phone number is already registered as a dealer."},
                {NEW, "digi123", "digi123", R.id.container_otp, null}});
        // The wrong code never equals the real one: it is 000000, or 111111 when 000000 is the
        // real OTP.
        String wrong = otp().equals("000000") ? "111111" : "000000", locked = "Too many wrong OTPs. Please try again in 5 minutes.";
        // The first two wrong codes get the invalid message and the third gets the lock message.
        // The real OTP then brings up only the invalid-OTP view, and the next try shows the lock
        // message again.
        check(signUp, R.id.btn_send_otp, new int[]{R.id.editText_otp}, new Object[][]{{wrong, 0, "The OTP is not valid."},
                {wrong, 0, "The OTP is not valid."}, {wrong, 0, locked}, {otp(), R.id.tv_error_otp_invalid, null}, {otp(), 0, locked}});
        // Going back from the OTP step hides it, and no dealer exists for NEW.
        signUp.onBackPressed();
        assertFalse(shown(signUp, R.id.container_otp));
        assertNull(gateway.state.dealer(NEW));
    }
}
