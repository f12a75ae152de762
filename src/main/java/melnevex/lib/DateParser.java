package melnevex.lib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the UTC time stamps the services and the library store use, e.g. "2010-03-01T00:00:00Z".
 */
public class DateParser {

    public static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    static SimpleDateFormat newFormat() {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** Null when the text is null or not a time stamp. */
    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return newFormat().parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String format(Date date) {
        return newFormat().format(date);
    }
}
