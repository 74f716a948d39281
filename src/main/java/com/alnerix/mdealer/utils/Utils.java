package com.alnerix.mdealer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alnerix.mdealer.InternetDetection.ConnectionDetector;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.writeFile.SetupLanguage;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Utils {
    private static final String GOOGLE_TRANSLATE_PACKAGE = "com.google.android.apps.translate";

    public static boolean hasConnection(Context context) {
        return new ConnectionDetector(context).isConnectingToInternet();
    }

    /**
     * Shows the no-connection message when offline.
     */
    public static boolean internet_Detection(Context context) {
        if (hasConnection(context)) return true;
        AlertDialog.infoDialog(context, context.getString(R.string.internet_connection_failed));
        return false;
    }

    public static boolean checkInternetConnection(Context context) {
        return internet_Detection(context);
    }

    public static boolean isGPSTurnOn(Context context) {
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static String getLanguage(Context context) {
        return new SetupLanguage().readFromFile(context);
    }

    /**
     * Opens Google Translate, or its store page when it is not installed.
     */
    public static void openAppGoogleTrans(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(GOOGLE_TRANSLATE_PACKAGE);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + GOOGLE_TRANSLATE_PACKAGE));
        }
        activity.startActivity(intent);
    }

    /**
     * True when the text holds anything other than letters, digits, dots and spaces (a driving licence number
     * reads as "B.0123456").
     */
    public static boolean checkSpecialCharacter(String text) {
        return !text.matches("[a-zA-Z0-9. ]*");
    }

    public static boolean isContainNumber(String text) {
        return text.matches(".*[0-9].*");
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * A Cambodian mobile number, with or without the leading 0 or 855.
     */
    public static boolean checkPhoneNumber(String phone) {
        return CheckSIM.checkPrefix(formatShowPhoneNumber(phone));
    }

    /**
     * The number as shown to the user: digits only, local form with a leading 0, e.g.
     * "+855 97 123 4567" gives "0971234567".
     */
    public static String formatShowPhoneNumber(String phone) {
        if (phone == null) return "";
        String number = phone.replaceAll("[^0-9]", "");
        if (number.startsWith("855")) number = number.substring(3);
        return number.isEmpty() || number.startsWith("0") ? number : "0" + number;
    }

    /**
     * The local number in groups, e.g. "097 123 4567". Text that is not a number is kept.
     */
    public static String formatPhoneNumber(String phone) {
        String number = formatShowPhoneNumber(phone);
        if (number.length() < 7) return phone;
        return number.substring(0, 3) + " " + number.substring(3, 6) + " " + number.substring(6);
    }

    /**
     * The e-money msisdn: the number without 855 or the leading 0, e.g. "0971234567" gives
     * "971234567".
     */
    public static String cutPhoneEmoney(String phone) {
        return formatShowPhoneNumber(phone).replaceFirst("^0", "");
    }

    public static String formatNumber(Number number) {
        return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(number);
    }

    public static String formatDouble(double number) {
        return formatNumber(number);
    }

    /**
     * "1234.5" gives "$1,234.5".
     */
    public static String formatToUSD(String amount) {
        return "$" + formatNumber(new BigDecimal(amount));
    }

    public void hideSoftKeyboard(Context context) {
        View view = ((Activity) context).getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
