/*
 * Converts between date-time text, Date objects and calendar fields, and answers day-level
 * questions such as whether a date is today, past or future. Every SimpleDateFormat and Calendar
 * starts in the device's default zone and switches to UTC only when the caller passes the nested
 * TimeZone.UTC value; LOCAL and null both keep the default. When a JavaOp check reports a null or
 * empty argument, the method returns null or false. Parse and format failures are logged through
 * LogCustom and also end in null or false rather than being thrown.
 */
package com.zennorix.mobileprinter.Utils;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A class of date, time operations.
 */
public class DateTimeOp {

    /**
     * hh is a 12-hour clock, so the trailing a marker is what separates morning from afternoon:
     * 14:05 prints as 02:05 PM. Two spaces separate the date from the time.
     */
    public static final String FORMAT_DATE_TIME_DISPLAY = "yyyy-MM-dd  hh:mm a";
    public static final String FORMAT_TIME = "hh:mm a";
    public static final String FORMAT_WEEK_DAY_MONTH = "EEE, dd MMM";
    public static final String FORMAT_WEEK_DAY_MONTH_TIME = "EEE, dd MMMM, " + FORMAT_TIME;
    public static final String FORMAT_DATE = "yyyy-MM-dd";
    /**
     * HH is a 24-hour clock and the pattern has no zone or millisecond part, so text made with it
     * drops sub-second precision. The zone must come from the TimeZone argument.
     */
    public static final String FORMAT_DATE_TIME_STANDARD = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String FORMAT_DATE_WEEK = "dd-MM-yyyy, EEE";
    /**
     * This is the only zone ever applied explicitly; LOCAL relies on the formatter's default zone.
     */
    private static final java.util.TimeZone TIMEZONE_UTC = java.util.TimeZone.getTimeZone("UTC"); // utc time zone

    /**
     * Get the first date time of current month
     */
    public static Date getCurrentMonth() {
        // getInstance uses the default zone, so the result is local midnight on day 1 of the
        // current month.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Expects text in FORMAT_DATE_TIME_STANDARD and gives null when parsing fails.
     */
    public static Date getDate(String text, TimeZone tz) {
        return getDate(FORMAT_DATE_TIME_STANDARD, text, tz);
    }

    /**
     * Get date time in standard format
     *
     * @param text The date time text
     * @return return null if cannot parse string to date, or the format of text differ from the format provided.
     */
    public static Date getDate(String format, String text, TimeZone tz) {
        if (JavaOp.ifNullOrEmptyThenLog(format, text))
            return null;
        Date date = null;
        // A new formatter is built on every call, so no formatter state is shared between calls or
        // threads.
        SimpleDateFormat dateTimeFormatter = new SimpleDateFormat(format);
        if (tz != null && tz == TimeZone.UTC)
            dateTimeFormatter.setTimeZone(TIMEZONE_UTC);
        try {
            date = dateTimeFormatter.parse(text);
        } catch (ParseException e) {
            LogCustom.e(e);
        }
        return date;
    }

    public static Date getDate(int year, int month, int date, int hour, int min, TimeZone tz) {
        return getDate(year, month, date, hour, min, 0, 0, tz);
    }

    /**
     * Get Date Object from date time field.
     */
    public static Date getDate(int y, int mon, int d, int h, int min, int s, int ms, TimeZone tz) {
        // Unlike the text-parsing overloads, a null tz here makes the method return null instead
        // of using the default zone.
        if (JavaOp.ifNullThenLog(tz))
            return null;
        // Every field from year to millisecond is overwritten, so nothing of the current instant
        // survives. Month is zero-based and the Calendar is lenient: mon 0 with d 32 rolls to
        // February 1.
        Calendar cal = Calendar.getInstance();
        if (tz == TimeZone.UTC)
            cal.setTimeZone(TIMEZONE_UTC);
        cal.set(Calendar.YEAR, y);
        cal.set(Calendar.MONTH, mon);
        cal.set(Calendar.DATE, d);
        cal.set(Calendar.HOUR_OF_DAY, h);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, s);
        cal.set(Calendar.MILLISECOND, ms);
        return cal.getTime();
    }

    /**
     * Get date time value 0 (midnight - start of day) of current date.
     */
    public static Date getDateToday() {
        // Gives the same result as getExactDate(new Date()): the start of today in the default
        // zone.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date getExactDate(Date date) {
        if (JavaOp.ifNullThenLog(date))
            return null;
        // Truncates in the default zone, even for a Date parsed as UTC. For example, 01:00 UTC in
        // a zone five hours behind becomes local midnight of the previous day.
        Calendar today = Calendar.getInstance();
        today.setTime(date);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTime();
    }

    /**
     * Get the formatted string of date.
     */
    public static String getString(String fromFormat, String toFormat, String text, TimeZone fromTz, TimeZone toTz) {
        if (JavaOp.ifNullOrEmptyThenLog(fromFormat, text))
            return null;
        SimpleDateFormat dateTimeFormatter = new SimpleDateFormat(toFormat);
        SimpleDateFormat fromDateTimeFormatter = new SimpleDateFormat(fromFormat);
        if (fromTz != null && fromTz == TimeZone.UTC)
            fromDateTimeFormatter.setTimeZone(TIMEZONE_UTC);
        if (toTz != null && toTz == TimeZone.UTC)
            dateTimeFormatter.setTimeZone(TIMEZONE_UTC);
        // Text is read in fromTz and written in toTz. For example, 12:00 read as UTC and printed
        // with a LOCAL toTz in a UTC+2 zone shows 14:00. Catching Throwable turns any failure into
        // null.
        try {
            return dateTimeFormatter.format(fromDateTimeFormatter.parse(text));
        } catch (Throwable e) {
            LogCustom.e(e);
        }
        return null;
    }

    public static String getString(String fromFormat, String toFormat, String text) {
        return getString(fromFormat, toFormat, text, null, null);
    }

    /**
     * Reformats text from the given format into FORMAT_DATE_TIME_STANDARD, keeping the default
     * zone on both sides.
     */
    public static String getString(String format, String text) {
        return getString(format, FORMAT_DATE_TIME_STANDARD, text, null, null);
    }

    public static String getString(String format, String text, TimeZone fromTz, TimeZone toTz) {
        return getString(format, FORMAT_DATE_TIME_STANDARD, text, fromTz, toTz);
    }

    /**
     * Get the date time of now in string
     */
    public static String getStringNow(String format, TimeZone tz) {
        // Both the format and the zone are required; a null tz gives null.
        if (JavaOp.ifNullOrEmptyThenLog(format, tz))
            return null;
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        if (tz == TimeZone.UTC)
            formatter.setTimeZone(TIMEZONE_UTC);
        long millis = System.currentTimeMillis();
        String date = null;
        try {
            date = formatter.format(new Date(millis));
        } catch (Exception e) {
            LogCustom.e(e);
        }
        return date;
    }

    /**
     * Same as {@link #getStringNow(String, TimeZone)}, with fromat in {@link #FORMAT_DATE_TIME_STANDARD}.
     */
    public static String getStringNow(TimeZone tz) {
        return getStringNow(FORMAT_DATE_TIME_STANDARD, tz);
    }

    public static String getString(String format, int y, int mon, int d) {
        if (JavaOp.ifNullOrEmptyThenLog(format))
            return null;
        Calendar cal = Calendar.getInstance();
        try {
            // This set leaves hour, minute, second and millisecond at the current time. A format
            // with time fields therefore prints the present time of day on the given date.
            cal.set(y, mon, d);
        } catch (Throwable e) {
            LogCustom.e(e);
            return null;
        }
        return getString(format, cal.getTime(), TimeZone.LOCAL);
    }

    public static String getString(String format, int y, int mon, int d, int h, int min) {
        if (JavaOp.ifNullOrEmptyThenLog(format))
            return null;
        Calendar cal = Calendar.getInstance();
        try {
            // Seconds and milliseconds are not set, so they keep the current instant's values.
            cal.set(y, mon, d, h, min);
        } catch (Throwable e) {
            LogCustom.e(e);
            return null;
        }
        return getString(format, cal.getTime(), TimeZone.LOCAL);
    }

    /**
     * Get the date time in string format.
     *
     * @return null, if format is empty or date is null.
     */
    public static String getString(String format, Date date, TimeZone tz) {
        // Returns null when the format is null or empty, or when date is null.
        if (JavaOp.ifNullOrEmptyThenLog(format, date))
            return null;
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        if (tz != null && tz == TimeZone.UTC)
            formatter.setTimeZone(TIMEZONE_UTC);
        String result = null;
        try {
            result = formatter.format(date);
        } catch (Exception e) {
            LogCustom.e(e);
        }
        return result;
    }

    /**
     * Same as {@link #getString(String, Date, TimeZone)}, with fromat in {@link #FORMAT_DATE_TIME_STANDARD}.
     */
    public static String getString(Date date, TimeZone tz) {
        return getString(FORMAT_DATE_TIME_STANDARD, date, tz);
    }

    /**
     * Returns true only for instants after now that also fall on a later local day; a time later
     * today gives false.
     */
    public static boolean isFutureDay(Date date) {
        if (JavaOp.ifNullThenLog(date)) {
            return false;
        } else if (date.before(new Date())) {
            return false;
        } else if (DateUtils.isToday(date.getTime())) {
            return false;
        }
        return true;
    }

    /**
     * Returns true only for instants before now that also fall on an earlier local day; an earlier
     * time today gives false.
     */
    public static boolean isPastDay(Date date) {
        if (JavaOp.ifNullThenLog(date)) {
            return false;
        } else if (date.after(new Date())) {
            return false;
        } else if (DateUtils.isToday(date.getTime())) {
            return false;
        }
        return true;
    }

    public static boolean isToday(Date date) {
        if (JavaOp.ifNullThenLog(date)) {
            return false;
        }
        return DateUtils.isToday(date.getTime());
    }

    /**
     * Check if 2 days are of same date. The time of day will be ignored.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        if (JavaOp.ifNullThenLog(date1, date2)) {
            return false;
        }
        // The dates are compared as yyyy-MM-dd strings in the default zone, so 00:10 and 23:50 on
        // the same local day count as equal.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT_DATE);
        boolean result = false;
        try {
            String d1 = simpleDateFormat.format(date1);
            String d2 = simpleDateFormat.format(date2);
            result = d1.equals(d2);
        } catch (Exception e) {
            LogCustom.e(e);
        }
        return result;
    }

    /**
     * Check if a date time is between 2 date times.
     */
    public static boolean isWithinDays(Date date, Date date1, Date date2) {
        // Both bounds are inclusive by calendar day. If date1 is after date2, only the same-day
        // checks can return true.
        if (isSameDay(date, date1) || isSameDay(date, date2)) {
            return true;
        } else {
            if (date.after(date1) && date.before(date2)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Only UTC changes a formatter's or Calendar's zone; LOCAL leaves the device default in place.
     */
    public static enum TimeZone {
        UTC,
        LOCAL
    }


}
