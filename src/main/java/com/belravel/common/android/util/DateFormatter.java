package com.belravel.common.android.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The feed's ISO 8601 timestamps, and the date and time formats the screens show them in (the
 * device's time zone).
 */
public class DateFormatter {

    public static final DateFormat DATE_FORMATTER_ISO_8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
    /** "March 9," (the headline cards show it without its last character). */
    public static final DateFormat DATE_FORMATTER_MONTH_DAY_ONLY = new SimpleDateFormat("MMMM d,", Locale.US);
    public static final DateFormat DATE_FORMATTER_DOW_SHORT_NO_YEAR = new SimpleDateFormat("EEE, MMM d", Locale.US);
    public static final DateFormat DATE_FORMATTER_DOW_TIME_SHORT_NO_YEAR = new SimpleDateFormat("EEE, MMM d h:mm a", Locale.US);
    public static final DateFormat TIME_FORMATTER = new SimpleDateFormat("h:mm a", Locale.US);
    private static final DateFormat TIME_FORMATTER_24 = new SimpleDateFormat("HH:mm", Locale.US);
    private static final DateFormat NUMERIC_DATE_FORMATTER = new SimpleDateFormat("M/d/yyyy", Locale.US);

    public static Date parseIso8601(String s) throws ParseException {
        synchronized (DATE_FORMATTER_ISO_8601) {
            return DATE_FORMATTER_ISO_8601.parse(s);
        }
    }

    public static String formatDate(Date date, DateFormat format) {
        synchronized (format) {
            return format.format(date);
        }
    }

    /** A timestamp of the feed (ISO 8601) in this format. */
    public static String formatDate(String iso8601, DateFormat format) throws ParseException {
        return formatDate(parseIso8601(iso8601), format);
    }

    /** "7:30 PM", or "19:30" in 24-hour form. */
    public static String formatTime(Date date, boolean twentyFourHour) {
        return formatDate(date, twentyFourHour ? TIME_FORMATTER_24 : TIME_FORMATTER);
    }

    /** "3/9/2025". */
    public static String formatNumericDate(Date date) {
        return formatDate(date, NUMERIC_DATE_FORMATTER);
    }
}
