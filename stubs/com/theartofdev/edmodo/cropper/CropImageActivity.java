// Stand-in for Android-Image-Cropper's CropImageActivity (library not served): returns the image it was given,
// or CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error when it can't be read.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_URI, uri));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }
}
