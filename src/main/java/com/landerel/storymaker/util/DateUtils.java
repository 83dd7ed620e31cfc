package com.landerel.storymaker.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Calendar values of today in the device's time zone. Days are "yyyy-MM-dd" strings.
 */
public class DateUtils {
    private static final String DAY_FORMAT = "yyyy-MM-dd";

    public static String today() {
        return new SimpleDateFormat(DAY_FORMAT, Locale.US).format(Calendar.getInstance().getTime());
    }

    /** Whole days from the given day to today, e.g. yesterday gives 1; null when the day does not parse. */
    public static Integer getDayDiff(String day) {
        if (ParseUtils.isBlank(day)) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(DAY_FORMAT, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            long from = format.parse(day).getTime();
            long to = format.parse(today()).getTime();
            return (int) TimeUnit.MILLISECONDS.toDays(to - from);
        } catch (ParseException e) {
            return null;
        }
    }

    /** ISO day of the week: Monday is 1, Friday 5, Sunday 7. */
    public static int getDayOfWeek() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** Month of the year, January is 1. */
    public static int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getDayOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }
}
