/*
 * Callbacks through which IDScannerPresenter reports loading state, detected text or a failure
 * message.
 */
package com.alnerix.mdealer.IDScanner;

public interface ScanIDResponse {
    void detectSuccess(String result);
    void detectFailed(String message);
    void showLoading(boolean isShow);
}
