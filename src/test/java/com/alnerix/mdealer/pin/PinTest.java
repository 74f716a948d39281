/*
 * Exercises the PIN lock of the app. It is offered after the first password login, checked on each
 * launch, locked after repeated wrong entries, and changed or turned off from Settings, and
 * Forgotten PIN falls back to a password login. The helpers chain together: loginWithPin accepts
 * the offer and hands the PIN pad to setPin, which checks a mismatched confirmation through title
 * before entering the matching one. Within a test, the stored PIN and the count of wrong entries
 * carry over between launch() calls.
 */
package com.alnerix.mdealer.pin;

import static org.junit.Assert.*;

import android.app.Activity;

import com.alnerix.mdealer.MainActivity;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.forgottenPin.ForgottenPin;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.login.LoginAppTest;

import org.junit.Test;

public class PinTest extends LoginAppTest {
    /** Takes the offer after the first login and sets the PIN. */
    private Activity loginWithPin(String digits) {
        // The Setup button starts the PIN pad from the Login activity, and follow(login) returns
        // that pad.
        Activity login = enter(launch(), DEALER, PASSWORD);
        assertTrue(dialogShows(string(R.string.confirm_set_up_pin)));
        clickDialogButton(string(R.string.setup));
        return setPin(follow(login), digits);
    }

    /** A mismatched confirmation is refused, the matching one ends the setup. */
    private Activity setPin(Activity pad, String digits) {
        // With "1234" the pad gets "12349999". The first four digits set the PIN and "9999" is a
        // wrong confirmation, so the title stays confirm_pin. The matching "1234" then ends the
        // setup.
        title(pad, digits + "9999", R.string.confirm_pin);
        return pin(pad, digits);
    }

    /**
     * Each step of the pad is observed by entering digits and then asserting the title they leave.
     */
    private void title(Activity pad, String digits, int title) {
        pin(pad, digits);
        assertEquals(string(title), text(pad, R.id.textView_title));
    }

    @Test
    public void pinOfferedAfterFirstLoginThenLogsIn() {
        assertTrue(loginWithPin("1234") instanceof MainActivity);
        assertTrue(dialogShows(KHMER_WELCOME));
        Activity pad = launch();
        // A wrong PIN keeps the pad open, shows wrong_pin and asks for the right one, and the
        // right PIN then opens MainActivity.
        title(pad, "4321", R.string.wrong_pin);
        assertEquals(string(R.string.pls_input_right_pin), text(pad, R.id.textView_message));
        assertTrue(pin(pad, "1234") instanceof MainActivity);
    }

    @Test
    public void fiveWrongPinsSendToThePasswordLogin() {
        loginWithPin("1234");
        // The sixteen digits are four wrong four-digit PINs. The count carries over to the next
        // launch, where the fifth wrong PIN shows the lock title and dialog.
        title(launch(), "4321432143214321", R.string.wrong_pin);
        Activity pad = launch();
        title(pad, "4321", R.string.wrong_pin_over_5_times);
        assertTrue(dialogShows(string(R.string.wrong_pin_over_5_times)));
        // Once locked, even the right PIN 1234 leaves the lock title in place, and a new launch
        // opens the password Login.
        title(pad, "1234", R.string.wrong_pin_over_5_times);
        assertTrue(launch() instanceof Login);
        // OK on the lock dialog leads to Forgotten PIN, where the number without its leading 0 and
        // the password log in again.
        clickDialogButton(string(R.string.ok));
        Activity forgot = follow(pad);
        assertTrue(forgot instanceof ForgottenPin);
        type(forgot, R.id.editText_phone_number, "971000002");
        type(forgot, R.id.editText_passWord, PASSWORD);
        assertTrue(open(forgot, R.id.btn_reset) instanceof MainActivity);
    }

    @Test
    public void settingsTurnsThePinOnAndOffAndChangesIt() {
        Activity main = login(DEALER, PASSWORD);
        drawer(main, R.string.screens_drawer_settings);
        // With no PIN set, the change button is disabled, and the on/off button's pad sets 1111
        // through setPin.
        assertFalse(main.findViewById(R.id.btn_pin_change_pw).isEnabled());
        main = setPin(open(main, R.id.btn_pin_actDeact), "1111");
        drawer(main, R.string.screens_drawer_settings);
        assertEquals(string(R.string.actived_status), text(main, R.id.textView_pin_status));
        Activity pad = open(main, R.id.btn_pin_change_pw);
        // A change first asks for the old PIN: 2222 is refused, 1111 moves on to set_new_pin, and
        // setPin then stores 2222.
        title(pad, "2222", R.string.enter_old_pin);
        title(pad, "1111", R.string.set_new_pin);
        assertTrue(setPin(pad, "2222") instanceof MainActivity);
        pad = launch();
        title(pad, "1111", R.string.wrong_pin);
        main = pin(pad, "2222");
        drawer(main, R.string.screens_drawer_settings);
        // Turning the PIN off also asks for the old one. After the right PIN the pad finishes and
        // the next launch opens Login.
        pad = open(main, R.id.btn_pin_actDeact);
        title(pad, "1111", R.string.enter_old_pin);
        pin(pad, "2222");
        assertTrue(pad.isFinishing());
        assertTrue(launch() instanceof Login);
    }

    @Test
    public void forgottenPinLogsInAgainAndRemovesThePin() {
        loginWithPin("1234");
        Login.token = "";
        Activity pad = launch();
        pad.findViewById(R.id.btn_forgotten_pin).performClick();
        assertTrue(dialogShows(string(R.string.confirm_forget_pin)));
        clickDialogButton(string(R.string.yes));
        Activity forgot = follow(pad);
        assertTrue(forgot instanceof ForgottenPin);
        int phone = R.id.textView_phoneNumber_notify;
        // Each row holds the phone, the password, a notify view id (or 0) and the expected
        // message. "0501000002" fails as an invalid number, and 971000003 fails as a wrong
        // account.
        check(forgot, R.id.btn_reset, LOGIN_FIELDS, new Object[][]{{"", "x", phone, string(R.string.required_information)},
                {"0501000002", "x", phone, string(R.string.invalid_isdn)}, {"971000003", "shop789", phone, string(R.string.wrong_account)},
                {"971000002", "", R.id.textView_password_notify, string(R.string.required_information)},
                {"971000002", "a#b", 0, string(R.string.error_special_char)},
                {"971000002", "wrong1", 0, "The password is incorrect."}});
        type(forgot, R.id.editText_passWord, PASSWORD);
        Activity main = open(forgot, R.id.btn_reset);
        assertTrue(main instanceof MainActivity);
        // After the reset login the PIN is gone, so a fresh launch opens Login and not the pad.
        assertTrue(launch() instanceof Login);
        drawer(main, R.string.screens_drawer_settings);
        // The password change screen goes through the same check with its three fields, and a
        // single valid row changes the password to new123.
        check(open(main, R.id.btn_change_pw), R.id.btn_reset, new int[]{R.id.editText_old_passWord, R.id.editText_new_passWord,
                R.id.editText_confirm_new_passWord}, new Object[][]{{PASSWORD, "new123", "new123", 0, "Your password has been changed."}});
    }
}
