package app.parse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times for the user in the device's time zone.
 */
public class DateParser {

    public static String format(long millis) {
        return new SimpleDateFormat("d.M.yyyy HH:mm", Locale.US).format(new Date(millis));
    }
}
