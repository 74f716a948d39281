package com.alnerix.mdealer.barcodeReader;

import android.content.Context;
import android.hardware.Camera;
import android.widget.FrameLayout;

import me.dm7.barcodescanner.core.CameraWrapper;

/**
 * Holds the barcode scanner library's preview, which does the surface, parameter and autofocus
 * work. The camera id -1 makes the library read the orientation of camera 0.
 */
public class CameraPreview extends FrameLayout {
    private me.dm7.barcodescanner.core.CameraPreview mPreview;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback) {
        super(context);
        mPreview = new me.dm7.barcodescanner.core.CameraPreview(context, CameraWrapper.getWrapper(camera, -1), previewCallback);
        addView(mPreview);
    }

    public void setCamera(Camera camera, Camera.PreviewCallback previewCallback) {
        mPreview.setCamera(CameraWrapper.getWrapper(camera, -1), previewCallback);
    }

    public void showCameraPreview() {
        mPreview.showCameraPreview();
    }

    public void stopCameraPreview() {
        mPreview.stopCameraPreview();
    }

    public void setAutoFocus(boolean state) {
        mPreview.setAutoFocus(state);
    }
}
