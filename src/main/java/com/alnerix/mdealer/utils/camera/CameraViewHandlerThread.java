/*
 * Opens a camera on its own background looper and passes the result, which may be null, to
 * CameraView.setupCameraPreview on the main thread. This keeps the open off the UI thread while
 * the view work stays on it.
 */
package com.alnerix.mdealer.utils.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.alnerix.mdealer.barcodeReader.CameraUtils;

public class CameraViewHandlerThread extends HandlerThread {
    private static final String LOG_TAG = "CameraViewHandlerThread";

    private CameraView mScannerView;

    public CameraViewHandlerThread(CameraView scannerView) {
        super("CameraViewHandlerThread");
        mScannerView = scannerView;
        // Started in the constructor so that getLooper in startCamera has a running looper to post
        // to.
        start();
    }

    public void startCamera(final int cameraId) {
        Handler localHandler = new Handler(getLooper());
        localHandler.post(new Runnable() {
            @Override
            public void run() {
                // The result is posted back to the main looper because setupCameraPreview adds and
                // lays out views.
                final Camera camera = CameraUtils.getCameraInstance(cameraId);
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mScannerView.setupCameraPreview(camera);
                    }
                });
            }
        });
    }
}
