/*
 * Formats dates as locale-aware clock times or day-and-month strings, and compares dates against
 * now or by calendar day.
 */
package com.veltenix.appli.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

public class HiDateUtils {

    public static String getFormattedTime(Date date) {
        String time = null;
        if (date != null) {
            // French gives 24-hour "HH:mm"; other languages give "h:mm a" lowercased, so 14:05
            // becomes "2:05 pm". A null date returns null.
            time = new SimpleDateFormat((LocaleUtils.isFrLocale() ? "HH" : "h") + ":mm" + (LocaleUtils.isFrLocale() ? "" : " a"), Locale.getDefault()).format(date).toLowerCase(Locale.getDefault());
        }
        return time;
    }

    public static String getFormattedTimeWithReturnLine(Date date) {
        String time = null;
        if (date != null) {
            // Same as getFormattedTime, but the am/pm marker sits on its own line, for example
            // "2:05\npm".
            time = new SimpleDateFormat((LocaleUtils.isFrLocale() ? "HH" : "h") + ":mm" + (LocaleUtils.isFrLocale() ? "" : "\na"), Locale.getDefault()).format(date).toLowerCase(Locale.getDefault());
        }
        return time;
    }

    public static boolean isAfterNow(Date date) {
        return new DateTime(date).isAfterNow();
    }

    public static String getDayMonthFormattedDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("d MMMM", Locale.getDefault());
        // Unlike the time formatters, a null date gives an empty string here.
        String dateFormatted = "";

        if (date != null) {
            dateFormatted = format.format(date);
        }
        return dateFormatted;
    }

    public static boolean isSameDay(Date date1, Date date2) {

        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        // Compares year and day of year in the default time zone, so 23:59 and 00:01 the next day
        // differ.
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }
}
