/*
 * Formats dates for display and for machine use, and answers calendar-day questions about them.
 * The display formatters all use the fixed locale from getLocale, while getIsoDate uses US
 * formatting and UTC. getFormattedShortDateTime chooses its format by asking isToday and
 * isYesterday. The day checks compare year and day-of-year in the device's default time zone.
 */
package com.zenririx.android.zenririx.utils;

import android.content.Context;

import com.zenririx.android.zenririx.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils {
    public static String getFormattedShortDateTime(Context c, Date date) {
        Date currentDate = new Date();
        long timeDifferenceInSeconds = TimeUnit.MILLISECONDS.toSeconds(currentDate.getTime() - date.getTime());

        // A date from today or yesterday shows a localized word plus the time; for example,
        // yesterday at 09:30 gives the yesterday string followed by ", 09:30". Every other date,
        // including a future one, shows the day, the month name and the year.
        if (isToday(date)) {
            String time = new SimpleDateFormat("HH:mm", getLocale()).format(date);
            return c.getString(R.string._today) + ", " + time;
        } else if (isYesterday(date)) {
            String time = new SimpleDateFormat("HH:mm", getLocale()).format(date);
            return c.getString(R.string._yesterday) + ", " + time;
        } else
            return new SimpleDateFormat("d. MMMM yyyy", getLocale()).format(date);
    }

    public static String getFormattedFullDate(Date date, boolean months) {
        // When months is true, the month is spelled out by name. When it is false, day, month and
        // year are numbers separated by dots.
        return (months ? new SimpleDateFormat("d. MMMM yyyy, HH:mm", getLocale()) : new SimpleDateFormat("d. M. yyyy, HH:mm", getLocale())).format(date);
    }

    public static String getIsoDate(Date date) {
        // Locale.US keeps the digits plain ASCII. With the time zone set to UTC, the X pattern
        // prints the letter Z as the offset.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        return formatter.format(date);
    }

    public static String getFormattedTime(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", getLocale());
        return simpleDateFormat.format(date);
    }

    public static Locale getLocale() {
        // Builds a new Locale from the "sk" language and country codes on every call. Each display
        // formatter in this class goes through it.
        return new Locale("sk", "sk");
    }

    public static String getDateForEmail(Date date) {
        // Any formatting exception, such as one from a null date, is turned into an empty string
        // instead of being thrown.
        try {
            return new SimpleDateFormat("d.M., HH:mm:ss z", getLocale()).format(date);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isTomorrow(Date date) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);
        Calendar cal2 = Calendar.getInstance();
        // Shifting now by one day and then comparing year and day-of-year works across year
        // boundaries. On the last day of a year, tomorrow is day 1 of the next year.
        cal2.add(Calendar.DATE, 1);
        return cal2.get(Calendar.YEAR) == cal1.get(Calendar.YEAR)
                && cal2.get(Calendar.DAY_OF_YEAR) == cal1.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isYesterday(Date date) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);
        Calendar cal2 = Calendar.getInstance();
        cal2.add(Calendar.DATE, -1);
        return cal2.get(Calendar.YEAR) == cal1.get(Calendar.YEAR)
                && cal2.get(Calendar.DAY_OF_YEAR) == cal1.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(Date date) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);
        Calendar cal2 = Calendar.getInstance();
        return cal2.get(Calendar.YEAR) == cal1.get(Calendar.YEAR)
                && cal2.get(Calendar.DAY_OF_YEAR) == cal1.get(Calendar.DAY_OF_YEAR);
    }

    public static long getDayDifference(Date date1, Date date2) {
        // Counts whole elapsed days from date1 to date2, truncated toward zero. For example, 47
        // hours gives 1, and a date2 before date1 gives zero or a negative number.
        long diff = date2.getTime() - date1.getTime();
        return TimeUnit.MILLISECONDS.toDays(diff);
    }

}
