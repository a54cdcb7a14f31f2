package app.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The date format that rule comparisons read their "date" values with, day first:
 * "01-01-1900" is the 1st of January 1900.
 */
public final class DateFormats {
    public static final DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    private DateFormats() {
    }
}
