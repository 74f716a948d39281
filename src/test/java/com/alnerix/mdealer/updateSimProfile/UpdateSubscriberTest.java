/*
 * Drives the subscriber (SIM) profile update screens under Robolectric: the number form, the code
 * check, the details view, the photo and camera step, and the editable form that is finally
 * submitted. The verified helper reaches the details screen from either the number form or the
 * code screen. It types the code that the gateway state holds in update_code for the number. The
 * photos helper goes from the details to the update form, taking both ID sides and then the selfie
 * once the camera preview has a view. Results are checked in dialogs, in the texts shown, and in
 * the update_subscriber row read through row.
 */
package com.alnerix.mdealer.updateSimProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alnerix.mdealer.MainActivity;
import com.alnerix.mdealer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

public class UpdateSubscriberTest extends UpdateTest {
    @Test
    public void oldSubscriberDetailsAreUpdated() throws Exception {
        Activity detail = verified(menu(login("0971000002", "dealer456"), R.string.btn_update), "0972100001");
        // texts joins the shown values with "|" in the order of the ids given, so the expected
        // string lists the name, number, ID number and birth date.
        assertEquals("HENG SOPHAL|0972100001|030201001|12/04/1988", texts(detail, R.id.textView_full_name,
                R.id.textView_phone_number, R.id.textView_id_number, R.id.textView_dob));
        // The update form opens prefilled from the subscriber. The name stays disabled until the
        // edit icon is clicked.
        Activity update = photos(detail);
        assertEquals("HENG SOPHAL|Phnom Penh", texts(update, R.id.editText_full_name, R.id.textView_province));
        assertFalse(update.findViewById(R.id.editText_full_name).isEnabled());
        click(update, R.id.img_edit_info);
        type(update, R.id.editText_full_name, "HENG SOPHAL RATANA");
        // Submitting first asks for confirmation, and the success dialog comes only after the yes
        // button is clicked.
        click(update, R.id.btn_submit);
        clickDialogButton(string(R.string.yes));
        assertDialog(R.string.gw_update_info_success);
        clickDialogButton(string(R.string.ok));
        assertTrue(follow(update) instanceof MainActivity);
        // The gateway stores the birth date in ISO form with a time part and the province as the
        // code PNP, while the screen shows "Phnom Penh". The third image is PORTRAIT, and
        // updatedBy is the logged-in dealer.
        assertEquals("HENG SOPHAL RATANA|m|1988-04-12T00:00:00|PNP|FRONT_SIDE,BACK_SIDE,PORTRAIT|0|0971000002", row("update_subscriber",
                "0972100001", "name", "sex", "birthDate", "province", "images", "isDetect", "updatedBy"));
    }

    @Test
    public void numberAndCodeAreChecked() {
        Activity form = menu(login("0971000001", "agent123"), R.string.btn_update);
        // An empty number only makes the inline notice visible, and a four-digit number is refused
        // on the screen as an invalid number.
        click(form, R.id.btn_next);
        assertTrue(form.findViewById(R.id.textView_phoneNumber_notify).isShown());
        type(form, R.id.editText_phone_number, "0912");
        click(form, R.id.btn_next);
        assertEquals(string(R.string.invalid_isdn), text(form, R.id.textView_phoneNumber_notify));
        // A well-formed number that the gateway does not know gives a dialog instead.
        type(form, R.id.editText_phone_number, "0979999999");
        click(form, R.id.btn_next);
        assertDialog(R.string.gw_update_sub_not_found);

        type(form, R.id.editText_phone_number, "0972100002");
        click(form, R.id.btn_next);
        // For a known number, Next opens the code screen. An empty code and a wrong code are then
        // refused in the same ways as in the account upgrade flow.
        Activity verify = follow(form);
        click(verify, R.id.btn_next);
        assertEquals(string(R.string.wrong_verify_code_input), text(verify, R.id.textView_VerifyOTP_notify));
        type(verify, R.id.editText_verify_code, "12345");
        click(verify, R.id.btn_next);
        assertDialog(R.string.gw_update_code_invalid);
        pass(300);
        click(verify, R.id.btn_resend);
        clickDialogButton(string(R.string.request));
        assertDialog(R.string.gw_update_code_sent);
        // The code screen already has the code field, so verified skips the number step and types
        // the code stored after the resend.
        Activity detail = verified(verify, "0972100002");
        // The details show the ID type and gender as app strings, and the birth date in dd/MM/yyyy
        // form.
        assertEquals(string(R.string.passportID) + "|Siem Reap|" + string(R.string.female) + "|30/09/1992",
                texts(detail, R.id.textView_id_type, R.id.textView_province, R.id.textView_gender, R.id.textView_dob));
    }

    @Test
    public void detailsAreCheckedBeforeSending() throws Exception {
        Activity detail = verified(menu(login("0971000001", "agent123"), R.string.btn_update), "0972100003");
        assertEquals(string(R.string.permanentCard1), text(detail, R.id.textView_id_type));
        Activity update = photos(detail);
        // Each step retypes both the name and the ID number. The order exercises the checks in
        // turn: empty name, a special character in the name, empty ID, a special character in the
        // ID, then a missing gender once both fields are valid.
        Object[][] steps = {{"", "", R.string.error_fullName}, {"KIM@RATHA", "", R.string.error_special_char_full_name},
                {"KIM RATHA", "", R.string.error_id_no}, {"KIM RATHA", "PR-44", R.string.error_special_char_id_number},
                {"KIM RATHA", "PR4455668", R.string.error_gender}};
        for (Object[] step : steps) {
            type(update, R.id.editText_full_name, (String) step[0]);
            type(update, R.id.editText_id_number, (String) step[1]);
            click(update, R.id.btn_submit);
            assertDialog((Integer) step[2]);
        }
        click(update, R.id.checkBox_male);
        click(update, R.id.btn_submit);
        assertDialog(R.string.error_dob_empty);
        // A birth date of tomorrow is refused as a future date, unlike the earlier case where no
        // date was set at all.
        birthDate(update, LocalDate.now().plusDays(1));
        click(update, R.id.btn_submit);
        assertDialog(R.string.error_dob);
        birthDate(update, LocalDate.of(1979, 1, 15));
        click(update, R.id.btn_submit);
        assertDialog(R.string.error_province);
        click(update, R.id.textView_province);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_province)).performItemClick(null, 0, 0);
        click(update, R.id.btn_submit);
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The network is removed after the confirmation opens and before yes is clicked, which
        // shows that connectivity is checked on confirm. The saved NetworkInfo is put back before
        // the retry.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        clickDialogButton(string(R.string.yes));
        assertDialog(R.string.error_connect_internet);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        click(update, R.id.textView_province);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_province)).performItemClick(null, 1, 1);
        // Item 1 in the province list is shown as Battambang. The row stores its code BTB as the
        // province and the name as the address.
        assertEquals("Battambang", text(update, R.id.textView_province));
        click(update, R.id.btn_submit);
        clickDialogButton(string(R.string.yes));
        assertDialog(R.string.gw_update_info_success);
        assertEquals("KIM RATHA|PR4455668|1979-01-15T00:00:00|BTB|Battambang|0971000001", row("update_subscriber", "0972100003",
                "name", "idNo", "birthDate", "province", "address", "updatedBy"));
    }

    /** From the number's form (or the code's screen): the code the stand-in sent, checked; the details screen. */
    private Activity verified(Activity screen, String isdn) {
        // Only the code screen has the code field, so its absence tells the helper that it was
        // given the number form.
        if (screen.findViewById(R.id.editText_verify_code) == null) {
            type(screen, R.id.editText_phone_number, isdn);
            click(screen, R.id.btn_next);
            screen = follow(screen);
        }
        type(screen, R.id.editText_verify_code, gateway.state.find("update_code", "isdn", isdn).get("code"));
        click(screen, R.id.btn_next);
        return follow(screen);
    }

    /** From the details: both sides of the ID (Next asks for both), then the selfie once the front camera is open. */
    private Activity photos(Activity detail) throws Exception {
        click(detail, R.id.btn_update);
        Activity update = follow(detail);
        photo(update, R.id.imageView_front_picture);
        // With only the front side taken, Next refuses with a dialog. Both ID sides are needed
        // before the camera opens.
        click(update, R.id.btn_next);
        assertDialog(R.string.screens_take_id_photos);
        photo(update, R.id.imageView_back_picture);
        click(update, R.id.btn_next);
        // The preview's first child gets a view only once the camera has started. The loop waits
        // for that for up to 500 rounds of 10 ms, calling idle between sleeps.
        ViewGroup camera = (ViewGroup) ((ViewGroup) update.findViewById(R.id.cameraPreview)).getChildAt(0);
        for (int i = 0; i < 500 && camera.getChildCount() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        // The shutter's picture comes as JPEG bytes from UpdateTest's PictureCamera, and the same
        // update screen is then returned for editing.
        click(update, R.id.ivTakePhoto);
        return update;
    }
}
