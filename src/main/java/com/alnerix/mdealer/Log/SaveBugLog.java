/*
 * Records app errors as TransLog rows in the local TransLogDB, which the SendLog service later
 * reads and clears. The three public entry points differ only in the wsCode kind and error code
 * they pass to saveLog. saveLog stamps each row with the login token, the stored user name, the
 * network class and the Android version. getNetworkClass and getVersion are static and need only a
 * Context.
 */
package com.alnerix.mdealer.Log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alnerix.mdealer.database.TransLog;
import com.alnerix.mdealer.database.TransLogDB;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.GetDateTime;

public class SaveBugLog {

    /**
     * Uses the fixed error code 99 with the phone-side kind; logBug takes the code from the caller
     * instead.
     */
    public void logBugByException(Context context, String className, String methodName, String message) {
        saveLog(context, "error_by_phone", className, methodName, "99", message);
    }

    public void logBugByUser(Context context, String className, String methodName, String message) {
        saveLog(context, "error_by_user", className, methodName, "99", message);
    }

    public void logBug(Context context, String className, String methodName, String errorCode, String message) {
        saveLog(context, "error_by_phone", className, methodName, errorCode, message);
    }

    /**
     * Any Exception, including one from the database insert, is caught and only written to logcat,
     * so recording an error does not throw back into the caller.
     */
    private void saveLog(Context context, String wsCode, String className, String methodName, String errorCode, String message) {
        try {
            TransLog log = new TransLog();
            // Start and end are taken around the field setup only, so the two stamps differ by no
            // more than the time these setter calls take.
            log.setStartTime(GetDateTime.getDateWhitMilliseconds());
            log.setToken(Login.token);
            // User name comes from preferences file "0", key "1", the same value MyQRCode shows as
            // the dealer's number; it is empty if nothing was stored.
            log.setUserName(context.getSharedPreferences("0", Context.MODE_PRIVATE).getString("1", ""));
            log.setWsCode(wsCode);
            log.setClassName(className);
            log.setMethodName(methodName);
            // Request and response are stored as empty strings because these entries record an
            // error, not a web-service exchange.
            log.setRequest("");
            log.setResponse("");
            log.setErrorCode(errorCode);
            log.setErrorMessage(message);
            log.setSignalType(getNetworkClass(context));
            log.setOsSystem("Android");
            log.setOsVersion(getVersion(context));
            log.setEndTime(GetDateTime.getDateWhitMilliseconds());
            new TransLogDB(context).insertLog(log);
        } catch (Exception e) {
            Log.e("SaveBugLog", e.toString());
        }
    }

    /**
     * Maps the active network to a label: no connection gives UNKNOWN, Wi-Fi gives WIFI, and
     * mobile subtypes group into 2G, 3G or 4G. For example, HSPA+ (NETWORK_TYPE_HSPAP) gives 3G.
     * Any other network type, or a mobile subtype not listed such as 5G NR, falls through to
     * UNKNOWN.
     */
    public static String getNetworkClass(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return "UNKNOWN";
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return "WIFI";
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
            }
        }
        return "UNKNOWN";
    }

    /**
     * The context is not read; the result is the release string of the running Android, such as
     * the one shown in system settings.
     */
    public static String getVersion(Context context) {
        return Build.VERSION.RELEASE;
    }
}
