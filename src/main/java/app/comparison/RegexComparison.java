/*
 * Ignores the data type and returns true only when the whole column value matches the condition
 * value compiled as a Java regular expression, so "ab" against "a" is false; nulls or an invalid
 * pattern give false.
 */
package app.comparison;

import android.util.Log;

import java.util.regex.Pattern;

public final class RegexComparison extends Comparison {
    public final String tag = RegexComparison.class.getSimpleName();

    @Override
    public boolean compare(String columnValue, String dataType, String conditionValue) {
        if ( (columnValue == null) || (conditionValue == null) ) {
            return false;
        }

        try {
            Pattern pattern = Pattern.compile(conditionValue);
            return pattern.matcher(columnValue).matches();
        } catch ( Exception e) {
            Log.e(tag, Log.getStackTraceString(e));
            return false;
        }
    }
}
