/* Replacement for the WTC base services' user date formats: the stand-in's user shows dates as yyyy-MM-dd and times as HH:mm. */
package kd.wtc.wtbs.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class WTCInteDateUtil {

    private static final String USER_DATE_FORMAT = "yyyy-MM-dd";

    private WTCInteDateUtil() {
    }

    public static SimpleDateFormat getUserSimpleDateFormat() {
        return new SimpleDateFormat(USER_DATE_FORMAT);
    }

    /** A date and time in the system time zone, in the user's date format with the time. */
    public static String formatBySysTzAndUserFmt(Date date) {
        return WTCDateUtils.date2Str(date, USER_DATE_FORMAT + " HH:mm");
    }
}
