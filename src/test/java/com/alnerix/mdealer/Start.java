/*
 * Launches the app through the shared launch step, draws the window's decor view into a bitmap,
 * saves it as target/start.png, and prints which activity opened and where the image went.
 */
package com.alnerix.mdealer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The app's start under Robolectric, its host here (README "Start"): not a test, run by name. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
    @Test
    public void start() throws Exception {
        Activity screen = launch();
        View decor = screen.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size, and the native graphics mode on the class
        // lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File shot = new File("target/start.png");
        // Try-with-resources closes the stream even when compress throws; PNG is lossless, so the
        // quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Opened " + screen.getClass().getName() + "; screenshot " + shot.getAbsolutePath());
    }
}
