/*
 * Extends the library scanner so that one button can sit at the bottom centre of the camera
 * preview. startCamera(String) creates the button once in list mode and then has the base class
 * open the camera. Both startCamera and setupCameraPreview call showScannedListButton, so
 * whichever runs later leaves the button attached.
 */
package com.alnerix.mdealer.barcodeReader;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.alnerix.mdealer.R;

import me.dm7.barcodescanner.core.CameraWrapper;

public class ZXingScannerView extends me.dm7.barcodescanner.zxing.ZXingScannerView {
    /**
     * Created lazily in list mode and kept afterwards, so once it exists it is shown on every
     * later start, even one with a different flag.
     */
    private Button btnScannedList;

    public ZXingScannerView(Context context) {
        super(context);
    }

    /**
     * List mode ("1") also shows a button that opens the scanned serials in PreviewListSerial.
     */
    public void startCamera(String flag) {
        // The null check keeps one button across restarts instead of building a new one on each
        // call.
        if ("1".equals(flag) && btnScannedList == null) {
            btnScannedList = new Button(getContext());
            btnScannedList.setText(R.string.screens_scanned_list);
            btnScannedList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(getContext(), PreviewListSerial.class));
                }
            });
        }
        startCamera();
        showScannedListButton();
    }

    /**
     * The library rebuilds the children when the camera opens, so the button is added again.
     */
    @Override
    public void setupCameraPreview(CameraWrapper cameraWrapper) {
        super.setupCameraPreview(cameraWrapper);
        showScannedListButton();
    }

    private void showScannedListButton() {
        // The parent check skips the add when the button is already a child; adding a view that
        // already has a parent throws IllegalStateException.
        if (btnScannedList != null && btnScannedList.getParent() == null) {
            addView(btnScannedList, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
    }
}
