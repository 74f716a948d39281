/*
 * Reads the stored number, shows it as text and renders it as a QR code image with ZXing.
 * createQRCode turns the encoder's bit matrix into a bitmap pixel by pixel. A WriterException is
 * logged and leaves the image view without a bitmap, while the text still shows.
 */
package com.alnerix.mdealer.MyQRCode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.alnerix.mdealer.R;

/**
 * Shows the dealer's number (preferences "0", key "1") as a QR code.
 */
public class MyQRCode extends Activity {
    /**
     * Requested width and height in pixels. The writer returns a matrix of at least this size,
     * with the code scaled and centred inside a white margin.
     */
    private static final int QR_CODE_SIZE = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_qr_code);

        // Empty if nothing was stored under that key.
        String dealerIsdn = getSharedPreferences("0", MODE_PRIVATE).getString("1", "");
        ((TextView) findViewById(R.id.textView_phone_number)).setText(dealerIsdn);
        try {
            ((ImageView) findViewById(R.id.imageView_qr_code)).setImageBitmap(createQRCode(dealerIsdn));
        } catch (WriterException e) {
            Log.e("Error: ", e.toString());
        }
    }

    private Bitmap createQRCode(String content) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Row-major array: pixel (x, y) sits at y * width + x, so with width 500 the pixel (3, 2)
        // is index 1003.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // RGB_565 has no alpha and takes two bytes per pixel, which is enough for pure black and
        // white.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
