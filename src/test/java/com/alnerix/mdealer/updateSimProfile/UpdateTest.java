package com.alnerix.mdealer.updateSimProfile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;

import com.alnerix.mdealer.AppTest;
import com.alnerix.mdealer.R;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

/** Shared steps of the update tests: the camera's pictures, the birth date and the stand-in's rows. */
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

    protected static String texts(Activity screen, int... ids) {
        return Arrays.stream(ids).mapToObj(id -> text(screen, id)).collect(Collectors.joining("|"));
    }

    /** These columns of the stand-in's row of this number. */
    protected String row(String table, String isdn, String... columns) {
        Map<String, String> row = gateway.state.find(table, "isdn", isdn);
        return Arrays.stream(columns).map(row::get).collect(Collectors.joining("|"));
    }

    protected static void birthDate(Activity screen, LocalDate date) {
        click(screen, R.id.textView_dob);
        pickDate(date);
    }
}
