/*
 * Drives the signed-in app in Robolectric to check the settings screen, the drawer screens reached
 * from it, the dealer's QR code, the language switch and the password change. Both tests start
 * from the login helper in LoginAppTest and move between screens with its helpers. back returns to
 * Home after each drawer screen, so the next drawer call starts from the same place. The password
 * test depends on order: the first change must succeed before the next login, and the second
 * change runs after a PIN is set, which is when the stored password is read back from AccountDB.
 */
package com.alnerix.mdealer.settings;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.alnerix.mdealer.BonusScore.BonusScore;
import com.alnerix.mdealer.MainActivity;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.database.AccountDB;
import com.alnerix.mdealer.help.Help;
import com.alnerix.mdealer.home.Home;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.login.LoginAppTest;
import com.alnerix.mdealer.report.Report;
import com.alnerix.mdealer.reportCommission.ReportCommission;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.viettel.security.PassTranformer;

import org.junit.Test;

public class SettingsTest extends LoginAppTest {
    /**
     * Leaves a drawer screen either with the system Back key (id 0) or by tapping the screen's own
     * back view. It then drains the main looper and requires Home to be the fragment in
     * frame_container.
     */
    private static void back(Activity main, int id) {
        if (id == 0) {
            main.onBackPressed();
        } else {
            main.findViewById(id).performClick();
        }
        idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof Home);
    }

    @Test
    public void settingsHelpDrawerQrCodeAndLanguage() throws Exception {
        Activity main = login(DEALER, PASSWORD);
        assertTrue(drawer(main, R.string.screens_drawer_settings) instanceof Settings);
        // The three labels are joined with single spaces, so one assertion checks the number, the
        // version and the deactivated PIN status together.
        assertEquals(DEALER + " 1.0.0 " + string(R.string.deactived_status), text(main, R.id.textView_telephone) + " "
                + text(main, R.id.textView_version) + " " + text(main, R.id.textView_pin_status));
        back(main, R.id.imageView_back);
        assertTrue(drawer(main, R.string.screens_drawer_help) instanceof Help);
        // The help pager must hold exactly two pages.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
        back(main, R.id.textView_back);
        assertTrue(drawer(main, R.string.screens_drawer_bonus_score) instanceof BonusScore);
        back(main, 0);
        assertTrue(drawer(main, R.string.screens_drawer_report) instanceof Report);
        back(main, 0);
        assertTrue(drawer(main, R.string.screens_drawer_report_commission) instanceof ReportCommission);
        back(main, 0);
        // Opens the QR screen and reads its image back. The bitmap's ARGB pixels go through
        // RGBLuminanceSource and HybridBinarizer into a BinaryBitmap, and QRCodeReader must decode
        // the dealer number from it.
        Activity qr = open(main, R.id.imgQrCode);
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imageView_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // A stride equal to the width fills the array row by row, with width times height entries.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        assertEquals(DEALER, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());

        drawer(main, R.string.screens_drawer_settings);
        // Khmer is checked at the start. Choosing English makes follow return a different
        // activity, and the welcome dialog then appears in English.
        assertTrue(((RadioButton) main.findViewById(R.id.radio_kh)).isChecked());
        main.findViewById(R.id.radio_en).performClick();
        Activity reloaded = follow(main);
        assertNotSame(main, reloaded);
        assertTrue(dialogShows("Welcome to mDealer."));
        drawer(reloaded, R.string.screens_drawer_settings);
        // The choice holds after the reload: the new settings screen has English checked.
        assertTrue(((RadioButton) reloaded.findViewById(R.id.radio_en)).isChecked());
    }

    @Test
    public void changedPasswordWorksAtTheNextLoginAndEachErrorShows() throws Exception {
        Activity main = login(DEALER, PASSWORD);
        drawer(main, R.string.screens_drawer_settings);
        Activity screen = open(main, R.id.btn_change_pw);
        assertEquals(DEALER, text(screen, R.id.textView_user));
        int[] fields = new int[]{R.id.editText_old_passWord, R.id.editText_new_passWord, R.id.editText_confirm_new_passWord};
        // Each row gives the old, new and confirm texts, then the view expected to carry the
        // message (0 where none is named) and the message itself. The rows fill the fields one at
        // a time, and each row expects the message for the first field still wrong. The last row
        // is the change that succeeds.
        check(screen, R.id.btn_reset, fields,
                new Object[][]{
                        {"", "", "", R.id.textView_old_password_notify, string(R.string.required_information)},
                        {"a#1", "", "", 0, string(R.string.error_special_char_old_password)},
                        {PASSWORD, "", "", R.id.textView_new_password_notify, string(R.string.required_information)},
                        {PASSWORD, "n#1", "", 0, string(R.string.error_special_char_new_password)},
                        {PASSWORD, "new123", "", R.id.textView_confirm_new_password_notify, string(R.string.required_information)},
                        {PASSWORD, "new123", "c#1", 0, string(R.string.error_special_char_confirm_password)},
                        {PASSWORD, PASSWORD, PASSWORD, 0, string(R.string.error_newPw_equal_oldPw)},
                        {PASSWORD, "new123", "new124", 0, string(R.string.error_confirm_password)},
                        {"wrong1", "new123", "new123", 0, "The old password is incorrect."},
                        {PASSWORD, "new123", "new123", 0, "Your password has been changed."}});
        clickDialogButton(string(R.string.ok));
        // Accepting the success message leads back to MainActivity. After that, the old password
        // no longer gets past Login and the new one does.
        assertTrue(follow(screen) instanceof MainActivity);
        assertTrue(login(DEALER, PASSWORD) instanceof Login);
        main = login(DEALER, "new123");
        assertTrue(main instanceof MainActivity);

        // With a PIN set, the account store gets the new password too, encrypted as Pin saves it.
        drawer(main, R.string.screens_drawer_settings);
        // Opens the PIN screen and enters 1111 twice; the second entry returns to the main screen.
        main = pin(pin(open(main, R.id.btn_pin_actDeact), "1111"), "1111");
        drawer(main, R.string.screens_drawer_settings);
        screen = open(main, R.id.btn_change_pw);
        check(screen, R.id.btn_reset, fields, new Object[][]{{"new123", "new456", "new456", 0, "Your password has been changed."}});
        // The first AccountDB row keeps the password encrypted, and decrypting it must give the
        // newest password.
        assertEquals("new456", PassTranformer.decrypt(new AccountDB(context).getAccountLst().get(0).getPassword()));
    }
}
