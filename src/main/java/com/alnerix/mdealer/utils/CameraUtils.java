/*
 * Gives fragments a camera-then-crop flow around one photo file; the subclass must route results
 * itself in onActivityResult. capture() creates the file and asks the camera to write there,
 * performCrop() hands the same file to the cropper, and croppedBitmap() reads the cropped result
 * and removes the file. encodeImageBitmap turns a bitmap into Base64 text.
 */
package com.alnerix.mdealer.utils;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.alnerix.mdealer.Log.SaveBugLog;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the photo fragments: capture() takes a photo into a file (result 1888), performCrop()
 * opens that file in the cropper (result CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) and
 * deletePhoto() removes it once read.
 */
public abstract class CameraUtils extends Fragment {
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Shared by the calls in order; null before capture(), when performCrop() would fail on
     * Uri.fromFile.
     */
    private File photoFile;

    public void capture() {
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            photoFile = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg",
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // getUriForFile needs a FileProvider whose authority is the package name; if it or
            // file creation fails, the error is logged and no camera opens.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName(), photoFile));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, CAMERA_REQUEST);
        } catch (Exception e) {
            new SaveBugLog().logBugByException(getActivity(), getClass().getSimpleName(), "capture", e.toString());
        }
    }

    public void performCrop() {
        startActivityForResult(CropImage.activity(Uri.fromFile(photoFile)).getIntent(getActivity()),
                CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    public void deletePhoto() {
        if (photoFile != null) {
            photoFile.delete();
        }
    }

    /**
     * The picture that the cropper handed back; the photo file is deleted.
     */
    public Bitmap croppedBitmap(Intent data) throws IOException {
        Bitmap bitmap;
        // try-with-resources closes the stream before the file is deleted; decodeStream gives null
        // for data it cannot decode.
        try (InputStream in = getActivity().getContentResolver()
                .openInputStream(CropImage.getActivityResult(data).getUri())) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        deletePhoto();
        return bitmap;
    }

    /**
     * JPEG at quality 50, Base64 with the DEFAULT flags.
     */
    public String encodeImageBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 50 trades detail for size; Base64.DEFAULT also breaks the text into lines.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
}
