package in.shopview.rpsarcade.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date helpers.
 */
public class Helper {
    /** The form of dates sent to the server (selected_date). */
    public static final String dateFormat = "yyyy-MM-dd";
    /** The form of the times in a delivery slot (selected_time_slot). */
    public static final String timeFormat = "hh:mm a";

    /** Rewrites a date given in fromFormat into toFormat; a date that does not parse is returned as it is. */
    public static String changeDateFormate(String date, String fromFormat, String toFormat) {
        try {
            return new SimpleDateFormat(toFormat, Locale.getDefault())
                    .format(new SimpleDateFormat(fromFormat, Locale.ENGLISH).parse(date));
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /** Rewrites a date given as "yyyy-MM-dd HH:mm:ss" into toFormat. */
    public static String changeDateFormate(String date, String toFormat) {
        return changeDateFormate(date, "yyyy-MM-dd HH:mm:ss", toFormat);
    }
}
