/*
 * Shows an android.hardware.Camera preview inside a FrameLayout and turns captured pictures into
 * Base64 JPEG strings for a CameraListener. startCamera hands the open to CameraViewHandlerThread,
 * which opens the camera off the UI thread and calls setupCameraPreview back on the main thread.
 * That method builds the preview and reapplies the stored flash and autofocus settings. takePhoto
 * and takePhotoSelfie trigger a capture whose JPEG callback rotates the picture upright, crops it
 * to a region taken from on-screen views, encodes it and notifies the listener. stopCamera
 * releases the camera and ends the worker thread, and switchCamera runs it before reopening with
 * the other id.
 */
package com.alnerix.mdealer.utils.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alnerix.mdealer.barcodeReader.CameraPreview;
import com.alnerix.mdealer.barcodeReader.CameraUtils;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.utils.Utils;

import java.io.ByteArrayOutputStream;

public class CameraView extends FrameLayout implements Camera.PreviewCallback {

    /**
     * With FullUI, a selfie capture keeps the whole rotated picture; any other value, including
     * null, makes it crop.
     */
    public enum UI {
        FullUI, Normal
    }

    private CameraPreview mPreview;
    private Camera mCamera;
    private CameraViewHandlerThread mCameraHandlerThread;
    /**
     * Boxed so that null means setFlash was never called, in which case setupCameraPreview leaves
     * the camera's flash mode alone.
     */
    private Boolean mFlashState;
    /**
     * Remembered autofocus choice, reapplied to every new preview; it defaults to on.
     */
    private boolean mAutofocusState = true;

    private CameraListener cameraListener;
    private Context context;
    /**
     * Its on-screen bounds are read when a takePhoto picture arrives and define the crop region.
     */
    private View previewLayout;
    private UI ui;

    public CameraView(Context context, CameraListener cameraListener, View previewLayout, UI ui) {
        super(context);
        this.context = context;
        this.cameraListener = cameraListener;
        this.previewLayout = previewLayout;
        this.ui = ui;
    }

    /**
     * Leaves ui null, so takePhotoSelfie captures from a view built this way go through the
     * cropping branch.
     */
    public CameraView(Context context, CameraListener cameraListener, View previewLayout, boolean isFront) {
        super(context);
        this.context = context;
        this.cameraListener = cameraListener;
        this.previewLayout = previewLayout;
        this.isFront = isFront;
    }

    /**
     * removeAllViews runs first so that a repeated setup, as after switchCamera, replaces the old
     * preview instead of stacking a second one.
     */
    public final void setupLayout(Camera camera) {
        removeAllViews();
        mPreview = new CameraPreview(getContext(), camera, this);
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setGravity(Gravity.CENTER);
        relativeLayout.addView(mPreview);
        addView(relativeLayout);
    }

    /**
     * Id of the camera last requested; switchCamera flips it, and the selfie callback uses it to
     * pick the rotation.
     */
    private int currentCameraId = 0;
    private boolean isFront = false;

    /**
     * Records the id, creates the worker thread on first use and asks it to open the camera
     * asynchronously, so the preview appears only later, when setupCameraPreview runs on the main
     * thread.
     */
    public void startCamera(int cameraId) {
        currentCameraId = cameraId;
        if (mCameraHandlerThread == null) {
            mCameraHandlerThread = new CameraViewHandlerThread(this);
        }
        mCameraHandlerThread.startCamera(cameraId);
    }

    /**
     * Runs on the main thread once the worker has tried to open the camera. The view stores itself
     * in the shared cameraViews array at the slot given by update_saveBack even when camera is
     * null; with a null camera no preview is built and no settings are applied.
     */
    public void setupCameraPreview(Camera camera) {
        mCamera = camera;
        SharedData sharedData = SharedData.getInstance();
        sharedData.cameraViews[sharedData.update_saveBack] = this;
        if (mCamera != null) {
            setupLayout(mCamera);
            if (mFlashState != null) {
                setFlash(mFlashState);
            }
            setAutoFocus(mAutofocusState);
        }
    }

    public void startCamera() {
        startCamera(0);
    }

    public void startCameraFront() {
        // The selfie callback treats id 1 as the camera whose pictures need a 270-degree turn.
        startCamera(1);
    }

    /**
     * The camera is detached from the preview before it is released. The worker thread is then
     * dropped, so the next startCamera creates a fresh one.
     */
    public void stopCamera() {
        if (mCamera != null) {
            mPreview.stopCameraPreview();
            mPreview.setCamera(null, null);
            mCamera.release();
            mCamera = null;
        }
        if (mCameraHandlerThread != null) {
            mCameraHandlerThread.quit();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Looper looper = mCameraHandlerThread.getLooper();
                if (looper != null) looper.quitSafely();
            }
            mCameraHandlerThread = null;
        }
    }

    public void stopCameraPreview() {
        if (mPreview != null) {
            mPreview.stopCameraPreview();
        }
    }

    public void resumeCameraPreview() {
        if (mPreview != null) {
            mPreview.showCameraPreview();
        }
    }

    /**
     * Full stop and restart: an id of 0 becomes 1, and any other id, such as 1 or 2, becomes 0.
     */
    public void switchCamera() {
        stopCamera();
        if (currentCameraId==0){
            currentCameraId = 1;
        }else {
            currentCameraId = 0;
        }
        startCamera(currentCameraId);
    }

    /**
     * The wanted state is stored even without a camera so that setupCameraPreview can apply it
     * later. With a camera that reports flash support, it switches between torch and off, skipping
     * setParameters when the mode already matches.
     */
    public void setFlash(boolean flag) {
        mFlashState = flag;
        if (mCamera != null && CameraUtils.isFlashSupported(mCamera)) {
            Camera.Parameters parameters = mCamera.getParameters();
            if (flag) {
                if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                    return;
                }
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                    return;
                }
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            mCamera.setParameters(parameters);
        }
    }

    /**
     * Flips between torch and off directly on the camera without touching mFlashState, so a later
     * restart reapplies the last setFlash value rather than the toggled one.
     */
    public void toggleFlash() {
        if (mCamera != null && CameraUtils.isFlashSupported(mCamera)) {
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            mCamera.setParameters(parameters);
        }
    }

    /**
     * Stored so that each new preview built in setupCameraPreview gets the same setting.
     */
    public void setAutoFocus(boolean state) {
        mAutofocusState = state;
        if (mPreview != null) {
            mPreview.setAutoFocus(state);
        }
    }

    Camera.ShutterCallback myShutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {

        }
    };

    Camera.PictureCallback myPictureCallback_RAW = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

        }
    };

    /**
     * Handles takePhoto captures. Nothing is delivered unless the display rotation is ROTATION_0,
     * and the listener is called only when the crop fits inside the picture.
     */
    Camera.PictureCallback myPictureCallback_JPG = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

            Display getOrient = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int orientation = getOrient.getRotation();

            if (orientation == Surface.ROTATION_0) {
                Matrix matrix = new Matrix();
                // A 90-degree turn brings the camera picture upright for the portrait display.
                matrix.postRotate(90);

                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                // These factors map view pixels to picture pixels; for example, a 3024x4032
                // rotated picture in a 1080x1920 view gives 2.8 and 2.1.
                float xScale = (float) bitmap.getWidth() / CameraView.this.getWidth();
                float yScale = (float) bitmap.getHeight() / CameraView.this.getHeight();

                // Crop area follows the preview overlay, mapped from view to picture coordinates
                int xFrom = ((int) Utils.convertDpToPixel(15, context)) + previewLayout.getLeft();
                // The crop starts 15dp right of the overlay's left edge and 100dp below its top,
                // and is 30dp narrower, so 15dp is trimmed on each side. At 3 pixels per dp, an
                // overlay at left 0, top 200 and 1080x600 gives view values 45, 500, 990 and 600,
                // which scale to 126, 1050, 2772 and 1260.
                int yFrom = ((int) Utils.convertDpToPixel(100, context)) + previewLayout.getTop();
                int newWidth = previewLayout.getWidth() - ((int) Utils.convertDpToPixel(30, context));
                int newHeight = previewLayout.getHeight();

                xFrom = Math.round(xFrom * xScale);
                yFrom = Math.round(yFrom * yScale);
                newWidth = Math.round(newWidth * xScale);
                newHeight = Math.round(newHeight * yScale);

                Bitmap croppedBitmap = null;
                // The right and bottom edges must stay inside the picture: in the example,
                // 126+2772=2898 fits in 3024 and 1050+1260=2310 fits in 4032, so the picture is
                // cropped.
                if (xFrom + newWidth <= bitmap.getWidth() && yFrom + newHeight <= bitmap.getHeight()) {
                    croppedBitmap = Bitmap.createBitmap(bitmap, xFrom, yFrom, newWidth, newHeight);
                }
                if (croppedBitmap != null) {
                    Log.d("THANG_TEST", "croppedBitmap ok");
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Compressed as a quality-100 JPEG; Base64.DEFAULT wraps the text into lines,
                    // and the listener receives it unchanged.
                    croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] byteArray = bos.toByteArray();
                    String imageBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    cameraListener.onTakePictureSuccess(imageBase64);
                } else {
                    Log.d("THANG_TEST", "croppedBitmap null");
                }
            }
        }
    };

    /**
     * Handles takePhotoSelfie captures. Like the JPEG callback, it does nothing unless the display
     * rotation is ROTATION_0, but when the crop does not fit it still delivers the whole rotated
     * picture.
     */
    Camera.PictureCallback myPictureCallback_NoCrop = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

            Display getOrient = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int orientation = getOrient.getRotation();

            if (orientation == Surface.ROTATION_0) {
                Matrix matrix = new Matrix();
                // Camera id 1 needs 270 degrees and every other id needs 90 to come out upright in
                // portrait.
                if (currentCameraId == 1) {
                    matrix.postRotate(270);
                } else {
                    matrix.postRotate(90);
                }

                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                if (!UI.FullUI.equals(ui)) {
                    float xScale = (float) bitmap.getWidth() / CameraView.this.getWidth();
                    float yScale = (float) bitmap.getHeight() / CameraView.this.getHeight();

                    // The region is the middle half of the preview's width and half its height,
                    // starting 50dp below its top. For example, a 1080x1920 preview at 0,0 with 3
                    // pixels per dp gives x 270, y 150 and a 540x960 size before scaling.
                    int xFrom = mPreview.getLeft() + mPreview.getWidth() / 4;
                    int yFrom = mPreview.getTop() + ((int) Utils.convertDpToPixel(50, context));
                    int newWidth = mPreview.getWidth() / 2;
                    int newHeight = mPreview.getHeight() / 2;

                    xFrom = Math.round(xFrom * xScale);
                    yFrom = Math.round(yFrom * yScale);
                    newWidth = Math.round(newWidth * xScale);
                    newHeight = Math.round(newHeight * yScale);

                    Bitmap croppedBitmap = null;
                    if (xFrom + newWidth <= bitmap.getWidth() && yFrom + newHeight <= bitmap.getHeight()) {
                        croppedBitmap = Bitmap.createBitmap(bitmap, xFrom, yFrom, newWidth, newHeight);
                        Log.d("THANG_TEST", "croppedBitmap siefie ok");
                    } else {
                        Log.d("THANG_TEST", "croppedBitmap not ok");
                    }

                    // An out-of-bounds crop leaves bitmap as the full rotated picture.
                    if (croppedBitmap != null) {
                        bitmap = croppedBitmap;
                    }
                }

                if (bitmap != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] byteArray = bos.toByteArray();
                    String imageBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    cameraListener.onTakePictureSuccess(imageBase64);
                }
            }
        }
    };


    /**
     * Exceptions from takePicture are logged and swallowed here, so in that case the listener is
     * simply never called.
     */
    public void takePhoto() {
        if (mCamera != null) {
            try {
                mCamera.takePicture(myShutterCallback,
                        myPictureCallback_RAW, myPictureCallback_JPG);
            }catch (Exception e){
                Log.d("CameraView", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike takePhoto, this lets exceptions from takePicture reach the caller.
     */
    public void takePhotoSelfie() {
        if (mCamera != null) {
            mCamera.takePicture(myShutterCallback,
                    myPictureCallback_RAW, myPictureCallback_NoCrop);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

    }
}
