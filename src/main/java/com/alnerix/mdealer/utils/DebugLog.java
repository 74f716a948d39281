/*
 * Logs debug text under one fixed tag; a null message prints as "null".
 */
package com.alnerix.mdealer.utils;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "mDealer";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
