package fr.ixvorix.intranet.utils.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates des services web et leur affichage en français.
 */
public class DateUtils {

    /**
     * Format des dates renvoyées par les services, par exemple "2017-03-15 10:42:00".
     */
    public static final String WS_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final String[] MONTHS = {
            "janvier", "février", "mars", "avril", "mai", "juin",
            "juillet", "août", "septembre", "octobre", "novembre", "décembre"
    };

    /**
     * Parses in the default time zone. SimpleDateFormat is not thread-safe, so a new one is built
     * per call. A null date becomes a ParseException at offset 0, so callers handle a single
     * exception type.
     */
    public static Date parseWsDateString(String date) throws ParseException {
        if (date == null) {
            throw new ParseException("null date", 0);
        }
        return new SimpleDateFormat(WS_DATE_FORMAT, Locale.FRENCH).parse(date);
    }

    /**
     * "15 mars 2017" ; null pour une date null.
     */
    public static String getDateWithMonthName(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return getDateWithMonthNameNoYear(date) + " " + calendar.get(Calendar.YEAR);
    }

    /**
     * "15 mars" ; null pour une date null.
     */
    public static String getDateWithMonthNameNoYear(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH is zero-based (0 = January), so it indexes MONTHS directly; for example,
        // 15 March gives "15 mars".
        return calendar.get(Calendar.DAY_OF_MONTH) + " " + MONTHS[calendar.get(Calendar.MONTH)];
    }
}
