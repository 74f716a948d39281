/*
 * Registers a SIM for a new customer from photographed ID documents. photo plays the camera and
 * the cropper: it draws the given lines on a white card, writes it as a JPEG to the camera
 * intent's output URI, returns RESULT_OK and runs the crop. The card's text then comes back in a
 * confirm dialog, which confirm and birthDate drive. The Media shadow makes MediaStore return the
 * written picture, and native graphics mode makes the drawn text real pixels.
 */
package com.alnerix.mdealer.registerSubStep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.alnerix.mdealer.MainActivity;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.registerSub.RegisterTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDate;
import java.util.Map;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = NewCustomerTest.Media.class)
public class NewCustomerTest extends RegisterTest {
    /** As on a device, MediaStore gives the picture in the file (Robolectric's own gives a blank one). */
    @Implements(MediaStore.Images.Media.class)
    public static class Media {
        /**
         * Decodes whatever bytes the resolver opens for the URI. The stream is closed by
         * try-with-resources even if decoding throws.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Test
    public void idCardReadByGatewayRegistersNewCustomer() throws Exception {
        Activity register = registerSim("0971000002", "dealer456");
        // Dealer 0971000002 checks serial ...022 with PUK 22222222 and then picks the Cambodian
        // ID.
        checkSim(register, "8985508200000000022", "22222222");
        click(register, R.id.btn_cambodianID);
        photo(register, "ID: 030405060", "NAME: KEO BOPHA", "DOB: 12.08.1995");
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The card's "12.08.1995" shows as 12/08/1995 in the dialog. The gateway later stores it
        // as 1995-08-12T00:00:00.
        assertEquals("KEO BOPHA|030405060|12/08/1995", fields(confirm));
        confirm(confirm, "KEO BOPHA");
        click(register, R.id.btn_next);
        // After the front side, Next opens the back-side step. Its photo makes the stored images
        // FRONT_SIDE,BACK_SIDE.
        assertTrue(step(register) instanceof RegisterSubStepFourBackSide);
        photo(register, "BACK SIDE");
        click(register, R.id.btn_submit);
        clickDialogButton(context.getString(R.string.yes));
        assertDialog(R.string.gw_register_success);
        clickDialogButton(context.getString(R.string.ok));
        assertTrue(follow(register) instanceof MainActivity);
        Map<String, String> customer = gateway.state.find("register_customer", "idNo", "030405060");
        // The new customer's custId must equal the custId on the SIM row for serial ...022.
        assertEquals("KEO BOPHA|1995-08-12T00:00:00|FRONT_SIDE,BACK_SIDE|" + customer.get("custId"),
                customer.get("name") + "|" + customer.get("birthDate") + "|" + customer.get("images") + "|"
                        + gateway.state.find("register_sim", "serial", "8985508200000000022").get("custId"));
    }

    @Test
    public void otherIdTypesAndTheConfirmChecks() throws Exception {
        Activity register = registerSim("0971000004", "digital321");
        checkSim(register, "8985508400000000041", "44444441");
        click(register, R.id.btn_driverID);
        // The licence has no date line, so the date stays empty and confirming shows the
        // date-of-birth notice. A name with a digit is refused with error_special_char_full_name.
        photo(register, "DRIVING LICENSE", "No: B.0123456", "Name: LIM SOKHA");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("LIM SOKHA|B.0123456|", fields(confirm));
        confirm(confirm, "LIM SOKHA");
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.textView_dob_notify).getVisibility());
        confirm(confirm, "LIM SOKHA 2");
        assertEquals(context.getString(R.string.error_special_char_full_name), text(confirm, R.id.textView_fullName_notify));
        // A birth date in 2999 is refused with error_dob when confirmed. Months are passed from 0,
        // so 0 is January.
        confirm = birthDate(confirm, 2999, 0, 1);
        confirm(confirm, "LIM SOKHA");
        assertDialog(R.string.error_dob);
        confirm = birthDate(confirm, 1992, 5, 15);
        // A picked date shows without zero padding, as 15/6/1992, unlike 12/08/1995 read from a
        // card.
        assertEquals("LIM SOKHA|B.0123456|15/6/1992", fields(confirm));
        confirm(confirm, "LIM SOKHA");
        assertTrue(register.findViewById(R.id.btn_next).isEnabled());

        // Back returns to the choice of ID type. The passport's surname and given names join as
        // "KEO BOPHA", and an army card with only its title still enables Next.
        click(register, R.id.imageView_back);
        click(register, R.id.btn_passportID);
        photo(register, "PASSPORT", "No: N1234567", "Surname: KEO", "Given names: BOPHA", "Date of birth: 21/11/1988");
        assertEquals("KEO BOPHA|N1234567|21/11/1988", fields(ShadowDialog.getLatestDialog()));
        click(register, R.id.imageView_back);
        click(register, R.id.btn_armyID);
        photo(register, "ARMY");
        assertTrue(register.findViewById(R.id.btn_next).isEnabled());
    }

    /** Taps the photo; the camera writes a card with these lines printed where asked, then the cropper returns it. */
    private void photo(Activity host, String... lines) throws Exception {
        click(host, R.id.imageView_idCard);
        Intent camera = shadowOf(host).getNextStartedActivity();
        // The card is 140 px plus 100 per line tall, so three lines give 440. Line i's baseline is
        // at 130 + 100·i, so the last of three sits at 330.
        Bitmap card = Bitmap.createBitmap(1100, 140 + 100 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(60);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 60, 130 + 100 * i, paint);
        }
        // The path of EXTRA_OUTPUT holds "/external_files/". Removing it maps the URI to a file
        // under the external storage directory.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(),
                output.getPath().replace("/external_files/", "")))) {
            card.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries null data, so only the written file holds the picture.
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);
        crop(host);
    }

    private static void confirm(Dialog confirm, String name) {
        ((TextView) confirm.findViewById(R.id.editText_full_name)).setText(name);
        // idle runs the queued main-looper work, so the dialog's outcome is visible to the next
        // assert.
        confirm.findViewById(R.id.btn_confirm).performClick();
        idle();
    }

    /** Picks the date of birth; returns the confirm dialog that opens again. */
    private static Dialog birthDate(Dialog confirm, int year, int month, int day) {
        // The date picker expects a 1-based month, so a 0-based month gets +1. The confirm dialog
        // opens anew after the pick, and callers must use the dialog returned.
        confirm.findViewById(R.id.textView_dob).performClick();
        idle();
        pickDate(LocalDate.of(year, month + 1, day));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Joins name, ID number and date with "|". An empty date leaves the string ending in "|".
     */
    private static String fields(Dialog confirm) {
        return text(confirm, R.id.editText_full_name) + "|" + text(confirm, R.id.editText_id_number) + "|"
                + text(confirm, R.id.textView_dob);
    }
}
