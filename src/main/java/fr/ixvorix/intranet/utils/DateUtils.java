package fr.ixvorix.intranet.utils;

import java.text.ParseException;

/**
 * Conversion des dates des services en timestamps.
 */
public class DateUtils {

    /**
     * Timestamp en millisecondes d'une date des services ; 0 si elle est absente ou illisible.
     */
    public static long getTimestampFromStrDate(String date) {
        try {
            // Only a ParseException gives 0, which is also the epoch and can't be told apart from
            // that date.
            return fr.ixvorix.intranet.utils.common.DateUtils.parseWsDateString(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
