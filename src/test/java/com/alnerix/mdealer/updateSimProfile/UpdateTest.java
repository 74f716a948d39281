package com.alnerix.mdealer.updateSimProfile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

/** Shared steps of the update tests: Home's menu item, fields, dialogs, and the camera's pictures. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = UpdateTest.PictureCamera.class)
public abstract class UpdateTest extends AppTest {
    /** As a device's camera does, the picture taken goes to the JPEG callback (Robolectric's gives no bytes). */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            super.takePicture(shutter, raw, null);
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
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

    protected static String texts(Activity screen, int... ids) {
        return Arrays.stream(ids).mapToObj(id -> text(screen, id)).collect(Collectors.joining("|"));
    }

    /** These columns of the stand-in's row of this number. */
    protected String row(String table, String isdn, String... columns) {
        Map<String, String> row = gateway.state.find(table, "isdn", isdn);
        return Arrays.stream(columns).map(row::get).collect(Collectors.joining("|"));
    }

    protected String string(int id, Object... args) {
        return context.getString(id, args);
    }

    /** The dialog shown last says this. */
    protected void assertDialog(int message, Object... args) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = dialog == null ? "" : text(dialog.getWindow().getDecorView());
        Assert.assertTrue(text, text.contains(string(message, args)));
    }

    private static String text(View view) {
        StringBuilder text = new StringBuilder(view instanceof TextView && view.isShown() ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    protected static void birthDate(Activity screen, LocalDate date) {
        click(screen, R.id.textView_dob);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the picture's view; the camera writes its JPEG where the app asked, then the cropper returns it. */
    protected static void photo(Activity host, int view) throws IOException {
        click(host, view);
        Intent capture = shadowOf(host).getNextStartedActivity();
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()))) {
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(host).receiveResult(capture, Activity.RESULT_OK, new Intent());
        idle();
        Intent crop = shadowOf(host).getNextStartedActivity();
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(host).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
    }
}
