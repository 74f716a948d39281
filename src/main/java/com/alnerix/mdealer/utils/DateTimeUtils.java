package com.alnerix.mdealer.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {
    private static final String DATE_PATTERN = "dd/MM/yyyy";
    private static final String SERVER_DATE_PATTERN = "yyyy-MM-dd";

    public static String convertDateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Milliseconds of the dd/MM/yyyy date moved by addDays, or -1 when the text is not a date.
     */
    public static long getDateByDay(String date, int addDays) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(date));
            calendar.add(Calendar.DAY_OF_MONTH, addDays);
            return calendar.getTimeInMillis();
        } catch (ParseException e) {
            return -1;
        }
    }

    /**
     * A server date (yyyy-MM-dd, possibly followed by a time) shown as dd/MM/yyyy. Other text is
     * returned unchanged.
     */
    public static String convertDate(String date) {
        return reformat(date, SERVER_DATE_PATTERN, DATE_PATTERN);
    }

    /**
     * dd/MM/yyyy to the server's yyyy-MM-dd. Other text is returned unchanged.
     */
    public static String convertToServerDate(String date) {
        return reformat(date, DATE_PATTERN, SERVER_DATE_PATTERN);
    }

    private static String reformat(String date, String fromPattern, String toPattern) {
        try {
            return convertDateToString(new SimpleDateFormat(fromPattern, Locale.US).parse(date), toPattern);
        } catch (ParseException e) {
            return date;
        }
    }
}
