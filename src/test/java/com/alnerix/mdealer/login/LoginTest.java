/*
 * Runs the login screen end to end: launch, password login, Home menus that differ by account,
 * each validation message, a forced update, login with an SMS code, and language and announcement
 * controls. Several tests edit gateway.state before acting so that the next response changes, for
 * example a higher version value or an expired code.
 */
package com.alnerix.mdealer.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alnerix.mdealer.MainActivity;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.writeFile.SetupLanguage;

import org.junit.Test;

import java.util.List;

public class LoginTest extends LoginAppTest {
    @Test
    public void launcherOpensLogin() {
        Activity screen = launch();
        assertTrue(screen instanceof Login);
        // The Login button being visible shows that the launcher landed on a laid-out Login
        // screen.
        assertEquals(android.view.View.VISIBLE, screen.findViewById(com.alnerix.mdealer.R.id.btn_login).getVisibility());
    }

    @Test
    public void loginOpensMainMenu() {
        Activity screen = login("0971000002", "dealer456");
        assertTrue(screen.getClass().getName(), screen instanceof com.alnerix.mdealer.MainActivity);
    }

    @Test
    public void alertAndMenuFollowTheDealer() {
        Activity main = login(DEALER, PASSWORD);
        assertTrue(dialogShows(KHMER_WELCOME));
        List<String> menu = menu(main);
        // The main account gets 12 entries including the dealer SIM scan, and the QR image is
        // shown.
        assertTrue(menu.size() == 12 && menu.contains(string(R.string.scan_sim_dealer)) && shown(main, R.id.imgQrCode));
        // Each following login uses another account and expects a differently shaped menu from the
        // same screen.
        menu = menu(login("0971000004", "digital321"));
        assertFalse(menu.contains(string(R.string.scan_sim_dealer)));
        assertEquals(string(R.string.buy_number), menu.get(menu.size() - 1));
        menu = menu(login("0971000003", "shop789"));
        assertTrue(menu.size() == 5 && menu.get(0).equals(string(R.string.scan_sim_dealer)));
        main = login("0971000001", "agent123");
        assertEquals(string(R.string.str_change_sim_ao), menu(main).get(3));
        assertFalse(shown(main, R.id.imgQrCode));
        // The last login used 0971000001, so relaunching is expected to prefill that number in the
        // phone field.
        assertEquals("0971000001", text(launch(), R.id.editText_phone_number));
    }

    @Test
    public void loginShowsEachError() {
        Activity login = launch();
        int phone = R.id.textView_phoneNumber_notify;
        // The first three cases expect inline notices under a field, using a view id. The last
        // three use 0, so their message must appear in a dialog.
        check(login, R.id.btn_login, LOGIN_FIELDS, new Object[][]{{"", "x", phone, string(R.string.required_information)},
                {"0501000002", "x", phone, string(R.string.invalid_isdn)},
                {DEALER, "", R.id.textView_password_notify, string(R.string.required_information)},
                {DEALER, "dealer#456", 0, string(R.string.error_special_char)},
                {DEALER, "wrong1", 0, "The password is incorrect."},
                {"0971999999", PASSWORD, 0, "This phone number is not registered as a dealer."}});
        // follow must yield the same Login, so none of the failed attempts opened a new screen.
        assertSame(login, follow(login));
    }

    @Test
    public void newerVersionForcesTheUpdate() {
        // Raising the stored version value makes the next login find a newer version and show the
        // update dialog.
        gateway.state.find("config", "key", "v_android").put("value", "1.0.1");
        Activity login = enter(launch(), DEALER, PASSWORD);
        // The dialog text must equal the stored Khmer description, read back from the config.
        assertTrue(dialogShows(gateway.state.config("v_android_des_kh")));
        clickDialogButton(string(R.string.update_version));
        assertEquals("https://play.google.com/store/apps/details?id=com.alnerix.mdealer", shadowOf(login).getNextStartedActivity().getDataString());
        // Login opens the store page and finishes, so the old version cannot be used.
        assertTrue(login.isFinishing());
    }

    @Test
    public void codeSentBySmsLogsIn() {
        Activity login = launch();
        login.findViewById(R.id.btnGetCode).performClick();
        // Requesting a code with an empty phone number is refused with a toast before any request
        // is sent.
        assertEquals("Please enter a valid phone number", toast());
        int[] fields = {R.id.editText_phone_number, R.id.editText_passWord, R.id.editTxtGetCode};
        // Typing a code before any was requested gives error_not_exists_code.
        check(login, R.id.btn_login, fields, new Object[][]{{DEALER, PASSWORD, "123456", 0, string(R.string.error_not_exists_code)}});
        login.findViewById(R.id.btnGetCode).performClick();
        idle();
        assertToast(R.string.error_Decription);
        // The issued code is read from the state now so that it can be replayed after it is made
        // expired.
        String code = gateway.state.find("smsCode", "isdn", DEALER).get("code");
        check(login, R.id.btn_login, fields, new Object[][]{{DEALER, PASSWORD, "x", 0, string(R.string.error_invalid_code)}});
        // Setting expires to "0" makes the code that was just read count as expired, so the next
        // case expects error_expire_code.
        gateway.state.find("smsCode", "isdn", DEALER).put("expires", "0");
        check(login, R.id.btn_login, fields, new Object[][]{{DEALER, PASSWORD, code, 0, string(R.string.error_expire_code)}});
        login.findViewById(R.id.btnGetCode).performClick();
        idle();
        // A new request issues a new code, so the code is read again instead of reusing the
        // expired one.
        type(login, R.id.editTxtGetCode, gateway.state.find("smsCode", "isdn", DEALER).get("code"));
        login.findViewById(R.id.btn_login).performClick();
        idle();
        // After a successful code login, a dialog offers to skip a step. assertTrue requires
        // clickDialogButton to return true here.
        assertTrue(clickDialogButton(string(R.string.skip)));
        assertTrue(follow(login) instanceof MainActivity);
    }

    @Test
    public void languageAnnouncementAndGoogleTranslate() {
        Activity login = launch();
        // The announcement is shown on launch. Close hides it, and the announcement button shows
        // it again.
        assertTrue(shown(login, R.id.container_hot_announcement));
        login.findViewById(R.id.image_hot_announcement_close).performClick();
        assertFalse(shown(login, R.id.container_hot_announcement));
        login.findViewById(R.id.btn_hot_announcement).performClick();
        assertTrue(shown(login, R.id.container_hot_announcement));
        login.findViewById(R.id.btn_change_language).performClick();
        // Picking a language opens a new Login instance, which is why assertNotSame passes.
        Activity english = open(login, R.id.container_language_en);
        assertNotSame(login, english);
        assertEquals(string(R.string.title_language_en), text(english, R.id.txt_language));
        // The choice is saved through SetupLanguage: "en" here, and later "kh" after it is changed
        // from Sign-up.
        assertEquals("en", new SetupLanguage().readFromFile(context));
        Activity signUp = open(english, R.id.btn_sign_up);
        signUp.findViewById(R.id.btn_change_language).performClick();
        Activity khmer = open(signUp, R.id.container_language_kh);
        assertNotSame(signUp, khmer);
        assertEquals(string(R.string.title_language_kh), text(khmer, R.id.txt_language));
        assertEquals("kh", new SetupLanguage().readFromFile(context));
        // The translate button opens the store page of a translator app through a view intent.
        khmer.findViewById(R.id.btn_google_trans).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.google.android.apps.translate",
                shadowOf(khmer).getNextStartedActivity().getDataString());
    }
}
