package com.alnerix.mdealer.updateSimProfile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.AppTest;
import com.alnerix.mdealer.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.util.Map;

import javax.imageio.ImageIO;

/** Shared steps of the update tests: Home's menu item, fields, dialogs, and the camera's photos. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = UpdateTest.Camera.class)
public abstract class UpdateTest extends AppTest {
    /** As a device's camera does, the picture taken goes to the JPEG callback (Robolectric's camera gives no bytes). */
    @Implements(android.hardware.Camera.class)
    public static class Camera extends ShadowCamera {
        @Implementation
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter,
                                   android.hardware.Camera.PictureCallback raw, android.hardware.Camera.PictureCallback jpeg) {
            super.takePicture(shutter, raw, null);
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            try {
                ImageIO.write(new BufferedImage(480, 360, BufferedImage.TYPE_INT_RGB), "jpg", picture);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            jpeg.onPictureTaken(picture.toByteArray(), null);
        }
    }

    /** Logs in and opens the item of Home's menu with this title. */
    protected Activity open(String isdn, String password, int title) {
        Activity main = login(isdn, password);
        RecyclerView grid = main.findViewById(R.id.rc_main_menu);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (string(title).contentEquals(((TextView) item.findViewById(R.id.tvTitle)).getText())) {
                item.performClick();
                return follow(main);
            }
        }
        throw new AssertionError("no menu item " + string(title));
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts of these views, joined with "|". */
    protected static String texts(Activity screen, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            texts.append(texts.length() == 0 ? "" : "|").append(text(screen, id));
        }
        return texts.toString();
    }

    /** These columns of the stand-in's row of this number, joined with "|". */
    protected String row(String table, String isdn, String... columns) {
        Map<String, String> row = gateway.state.find(table, "isdn", isdn);
        StringBuilder values = new StringBuilder();
        for (String column : columns) {
            values.append(values.length() == 0 ? "" : "|").append(row.get(column));
        }
        return values.toString();
    }

    protected String string(int id, Object... args) {
        return context.getString(id, args);
    }

    /** The dialog shown last says this. */
    protected void assertDialog(int message, Object... args) {
        assertDialog(string(message, args));
    }

    protected static void assertDialog(String message) {
        Assert.assertTrue(dialogText(), dialogText().contains(message));
    }

    /** All the text of the dialog shown last. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : text(dialog.getWindow().getDecorView());
    }

    private static String text(View view) {
        StringBuilder text = new StringBuilder(view instanceof TextView && view.isShown() ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** Picks this date in the date of birth's picker. */
    protected static void birthDate(Activity screen, LocalDate date) {
        click(screen, R.id.textView_dob);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the picture view; the camera writes its JPEG where the app asked, then the cropper returns it. */
    protected static void photo(Activity host, int view) throws IOException {
        click(host, view);
        Intent capture = shadowOf(host).getNextStartedActivity();
        ImageIO.write(new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()));
        shadowOf(host).receiveResult(capture, Activity.RESULT_OK, new Intent());
        idle();
        Intent crop = shadowOf(host).getNextStartedActivity();
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(host).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
    }
}
