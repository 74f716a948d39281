package com.alnerix.mdealer.barcodeReader;

/**
 * getCameraInstance(int) and isFlashSupported(Camera) come from the barcode scanner library.
 */
public class CameraUtils extends me.dm7.barcodescanner.core.CameraUtils {
}
