package app.comparison;

import android.util.Log;

import java.util.regex.Pattern;

public final class RegexComparison extends Comparison {
    public final String tag = RegexComparison.class.getSimpleName();

    @Override
    public boolean compare(String v1, String dataType, String v2) {
        // A null value or pattern never matches.
        if ( (v1 == null) || (v2 == null) ) {
            return false;
        }

        String expression = v2;
        String columnString = v1;

        try {
            Pattern pattern = Pattern.compile(expression);
            // matches() requires the whole value to fit the pattern, not a substring; dataType is
            // ignored.
            return pattern.matcher(columnString).matches();
        } catch ( Exception e) {
            Log.e(tag, Log.getStackTraceString(e));
            return false;
        }
    }
}
