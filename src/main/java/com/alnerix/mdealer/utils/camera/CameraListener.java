/*
 * Callback that receives a captured picture as Base64-encoded JPEG text.
 */
package com.alnerix.mdealer.utils.camera;

public interface CameraListener {
    public void onTakePictureSuccess(String base64);
}
