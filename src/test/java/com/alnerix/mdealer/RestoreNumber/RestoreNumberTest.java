package com.alnerix.mdealer.RestoreNumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.alnerix.mdealer.ChangeSimAO.ChangeSimAppTest;
import com.alnerix.mdealer.R;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

public class RestoreNumberTest extends ChangeSimAppTest {
    @Test
    public void searchedWithCaptchaTheNumberIsRestoredOnTheNewSim() throws Exception {
        Activity restore = menu(login("0971000001", "agent123"), R.string.restore_number);
        assertTrue(restore instanceof RestoreNumberActivity);
        type(restore, R.id.edPhoneNumber, "0975300009");
        click(restore, R.id.btnSearch);
        assertEquals(context.getString(R.string.gw_restore_not_found), alert());
        assertEquals(captcha(), text(restore, R.id.tvCaptcha));
        type(restore, R.id.edPhoneNumber, "0975300001");
        type(restore, R.id.edCaptcha, captcha());
        click(restore, R.id.btnSearch);
        assertEquals("0975300001", text(restore, R.id.edIsdn));

        type(restore, R.id.etNewSerial, "8985506020000200021");
        pick(restore, "SIM lost or broken");
        photo(restore, R.id.imgOldSerial);
        photo(restore, R.id.imgIdCard);
        photo(restore, R.id.imgCommittedForm);
        click(restore, R.id.btnRequest);
        press(R.string.yes);
        assertEquals(context.getString(R.string.gw_restore_serial_not_in_stock), alert());
        click(restore, R.id.imgSerialScan);
        scan(restore, "8985506020000200014");
        click(restore, R.id.btnRequest);
        press(R.string.yes);
        assertEquals("The number 0975300001 is restored on the SIM 8985506020000200014.", alert());
        assertEquals("", text(restore, R.id.edPhoneNumber));
        Map<String, String> request = row("restore_request", "isdn", "0975300001");
        assertEquals("1|8985506020000200014|OLD_SERIAL,ID_CARD,COMMITED_FORM",
                request.get("reasonId") + "|" + request.get("serial") + "|" + request.get("photos"));
        assertEquals("restored", row("restore_number", "isdn", "0975300001").get("status"));
    }

    @Test
    public void searchAndRequestChecksShowTheirMessages() {
        Activity restore = menu(login("0971000001", "agent123"), R.string.restore_number);
        click(restore, R.id.btnSearch);
        assertEquals(context.getString(R.string.please_enter_a_valid_phone_number), ShadowToast.getTextOfLatestToast());
        type(restore, R.id.edPhoneNumber, "0975300003");
        click(restore, R.id.btnSearch);
        assertEquals(context.getString(R.string.gw_restore_not_found), alert());
        assertEquals(View.VISIBLE, restore.findViewById(R.id.captchaContainer).getVisibility());
        click(restore, R.id.btnSearch);
        assertEquals(context.getString(R.string.please_enter_captcha), ShadowToast.getTextOfLatestToast());
        type(restore, R.id.edCaptcha, "AAAA");
        click(restore, R.id.btnSearch);
        assertEquals(context.getString(R.string.gw_restore_wrong_captcha), alert());
        click(restore, R.id.btnRefreshCaptcha);
        assertEquals(captcha(), text(restore, R.id.tvCaptcha));
        type(restore, R.id.edPhoneNumber, "0975300002");
        type(restore, R.id.edCaptcha, captcha());
        click(restore, R.id.btnSearch);

        click(restore, R.id.btnRequest);
        assertEquals(context.getString(R.string.please_enter_serial), ShadowToast.getTextOfLatestToast());
        type(restore, R.id.etNewSerial, "8985506020000200014");
        click(restore, R.id.btnRequest);
        assertEquals(context.getString(R.string.err_input_season), ShadowToast.getTextOfLatestToast());
        pick(restore, "Customer came back");
        click(restore, R.id.btnRequest);
        assertEquals(context.getString(R.string.please_take_enough_3_photos), ShadowToast.getTextOfLatestToast());
    }

    private String captcha() {
        return row("restore_captcha", "dealer", "0971000001").get("code");
    }

    private static void pick(Activity screen, String reason) {
        MaterialSpinner spinner = screen.findViewById(R.id.spReason);
        spinner.expand();
        ListView list = spinner.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (reason.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no reason " + reason);
    }

    /** The camera writes its JPEG where the app asked and returns; then the cropper returns it. */
    private void photo(Activity screen, int view) throws Exception {
        click(screen, view);
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(
                Environment.getExternalStorageDirectory(), output.getPath().replace("/external_files/", "")));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        Intent crop = shadowOf(screen).getNextStartedActivity();
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
    }
}
