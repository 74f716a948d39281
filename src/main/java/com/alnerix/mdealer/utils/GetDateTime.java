/*
 * Formats the current time, or reparses a date string, through fresh SimpleDateFormat instances
 * with Locale.US so digits stay ASCII.
 */
package com.alnerix.mdealer.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GetDateTime {

    public static String getDateOnlyFormat() {
        return format(new Date(), "dd/MM/yyyy");
    }

    public static String getDateWhitMilliseconds() {
        return format(new Date(), "dd/MM/yyyy HH:mm:ss.SSS");
    }

    /**
     * Throws ParseException when value does not start with text matching fromPattern.
     */
    public static String formatStringDateToDate(String value, String fromPattern, String toPattern) throws ParseException {
        return format(new SimpleDateFormat(fromPattern, Locale.US).parse(value), toPattern);
    }

    /**
     * Unlike the others, this needs an instance.
     */
    public String getDate() {
        return format(new Date(), "dd/MM/yyyy HH:mm:ss");
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
