/* Replacement for the WTC base services' date helpers: formatting, parsing, day starts and conversions in the system time zone. */
package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

public final class WTCDateUtils {

    /** The earliest date, which sorts before every real one. */
    private static final Date MIN_DATE = toDate(LocalDate.of(1900, 1, 1));

    private WTCDateUtils() {
    }

    /** The date in the pattern; null for no date. */
    public static String date2Str(Date date, String pattern) {
        return date == null ? null : DateFormatUtils.format(date, pattern);
    }

    /** The date of a text in the pattern; null for an empty text or one not in the pattern. */
    public static Date str2Date(String dateStr, String pattern) {
        if (StringUtils.isBlank(dateStr)) {
            return null;
        }
        try {
            return DateUtils.parseDateStrictly(dateStr.trim(), pattern);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date parseDate(String dateStr, String pattern) {
        return str2Date(dateStr, pattern);
    }

    /** 00:00 of the date's day; null for no date. */
    public static Date getDayStart(Date date) {
        return date == null ? null : DateUtils.truncate(date, Calendar.DATE);
    }

    public static Date getDayStartTime(Date date) {
        return getDayStart(date);
    }

    public static Date getZeroDate(Date date) {
        return getDayStart(date);
    }

    public static Date getMinEndDate() {
        return MIN_DATE;
    }

    public static Date toDate(LocalDate localDate) {
        return toDate(localDate.atStartOfDay());
    }

    public static Date toDate(LocalDateTime localDateTime) {
        return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    public static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Whether the day of date lies in [start, end]; a missing bound is open. */
    public static boolean inRange(Date date, Date start, Date end) {
        Date day = getDayStart(date);
        return (start == null || !getDayStart(start).after(day)) && (end == null || !getDayStart(end).before(day));
    }

    /** The days from the day of start to the day of end. */
    public static List<LocalDate> days(Date start, Date end) {
        List<LocalDate> days = new ArrayList<>();
        for (LocalDate day = toLocalDate(start); !day.isAfter(toLocalDate(end)); day = day.plusDays(1)) {
            days.add(day);
        }
        return days;
    }

    /** The clock time of a date, in seconds from midnight. */
    public static int secondOfDay(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalTime().toSecondOfDay();
    }
}
