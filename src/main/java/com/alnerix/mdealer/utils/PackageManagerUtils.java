package com.alnerix.mdealer.utils;

import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class PackageManagerUtils {

    /**
     * The SHA-1 of the package's signing certificate in upper-case hex, or "" when it cannot be
     * read.
     */
    public static String getSignature(PackageManager packageManager, String packageName) {
        try {
            byte[] certificate = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(certificate)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
