/*
 * Compares a column value with a condition value under one of three strict operators chosen by an
 * int code: greater than, less than, or not equal. Both strings are parsed according to the data
 * type: numeric through Double, string through compareTo, date through a shared DateFormat, and,
 * for not-equal only, JSON arrays. Most null inputs are replaced by defaults. Every parse or
 * comparison failure, and every unknown data type, is reported as false. getName returns the
 * operator name for the same code.
 */
package app.comparison;

import android.util.Log;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.util.DateFormats;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Kind 0 is greater than, kind 1 is less than, and any other value, negatives included, is not
 * equal; compare and getName must keep that mapping in step.
 */
public final class ExclusiveComparison extends Comparison {
    public final int kind;

    public ExclusiveComparison(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean compare(String columnValue, String dataType, String conditionValue) {
        // Cases 0 and 1 return on every path, so only other kinds reach the not-equal code after
        // this switch.
        switch (this.kind) {
            case 0:
                try {
                    // A null dataType makes this String switch throw NullPointerException, which
                    // the catch turns into false.
                    switch (dataType) {
                        case "numeric": {
                            String valeurColonne = "0";
                            if ( columnValue != null ) {
                                valeurColonne = columnValue;
                            }
                            String valeurComparaison = "0";
                            if ( conditionValue != null ) {
                                valeurComparaison = conditionValue;
                            }
                            // Null reads as 0, so null > "-1" is true; Double.valueOf trims
                            // surrounding whitespace and accepts "NaN" and "Infinity", while text
                            // such as "abc" throws NumberFormatException and gives false.
                            Double column = Double.valueOf(valeurColonne);

                            Double condition = Double.valueOf(valeurComparaison);
                            // Both values unbox to double, so NaN on either side gives false.
                            return column > condition;
                        }

                        case "string": {
                            String columnString = columnValue;
                            if (columnValue == null) {
                                columnString = "";
                            }

                            // Case-sensitive and by UTF-16 code unit, so "10" > "9" is false; a
                            // null conditionValue throws and yields false.
                            return columnString.compareTo(conditionValue) > 0;
                        }

                        case "date": {
                            // Null sides are replaced with a fixed date string before parsing; if
                            // either string does not fit the shared format, parse throws
                            // ParseException and the result is false.
                            DateFormat formatter = DateFormats.dateFormat;
                            String columnTemp = columnValue;
                            if (columnTemp == null) {
                                columnTemp = "01-01-1900";
                            }
                            String conditionTemp = conditionValue;
                            if (conditionTemp == null) {
                                conditionTemp = "01-01-1900";
                            }
                            Date oColumnDateTime = formatter.parse(columnTemp);
                            Date oConditionDateTime = formatter.parse(conditionTemp);
                            // Compared as epoch milliseconds, so the column date must be strictly
                            // later.
                            return oColumnDateTime.getTime() > oConditionDateTime.getTime();
                        }
                    }

                    // Reached for any unlisted type, including "array", which only the not-equal
                    // operator handles.
                    return false;
                } catch (Exception e) {
                    // Exceptions are printed and swallowed, so a caller cannot tell bad input from
                    // a comparison that is simply false.
                    e.printStackTrace();
                }
                return false;

            case 1:
                try {
                    switch (dataType) {
                        case "numeric": {
                            String valeurColonne = "0";
                            if ( columnValue != null ) {
                                valeurColonne = columnValue;
                            }
                            String valeurComparaison = "0";
                            if ( conditionValue != null ) {
                                valeurComparaison = conditionValue;
                            }
                            Double column = Double.valueOf(valeurColonne);

                            Double condition = Double.valueOf(valeurComparaison);


                            // Mirror of the greater-than case: null still reads as 0, so "-1" <
                            // null is true.
                            return column < condition;
                        }

                        case "string": {
                            String columnString = columnValue;
                            if (columnValue == null) {
                                columnString = "";
                            }

                            // Ordinal comparison: "Apple" < "apple" is true because 'A' (65) sorts
                            // before 'a' (97); a null conditionValue throws and gives false.
                            return columnString.compareTo(conditionValue) < 0;
                        }

                        case "date": {
                            DateFormat formatter = DateFormats.dateFormat;
                            String columnTemp = columnValue;
                            if (columnTemp == null) {
                                columnTemp = "01-01-1900";
                            }
                            String conditionTemp = conditionValue;
                            if (conditionTemp == null) {
                                conditionTemp = "01-01-1900";
                            }
                            Date oColumnDateTime = formatter.parse(columnTemp);
                            Date oConditionDateTime = formatter.parse(conditionTemp);
                            return oColumnDateTime.getTime() < oConditionDateTime.getTime();
                        }
                    }

                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
        }

        try {
            switch (dataType) {
                case "numeric": {
                    String valeurColonne = "0";
                    if ( columnValue != null ) {
                        valeurColonne = columnValue;
                    }
                    String valeurComparaison = "0";
                    if ( conditionValue != null ) {
                        valeurComparaison = conditionValue;
                    }
                    Double column = Double.valueOf(valeurColonne);
                    Double condition = Double.valueOf(valeurComparaison);
                    // Double.equals compares bit patterns, so "1" against "1.0" gives false, "0"
                    // against "-0" gives true, and "NaN" against "NaN" gives false.
                    return !column.equals(condition);
                }

                case "string": {
                    String columnString = columnValue;
                    if (columnValue == null) {
                        columnString = "";
                    }
                    // Case-sensitive, so "a" against "A" gives true; a null column reads as "", so
                    // null against "" gives false.
                    return columnString.compareTo(conditionValue) != 0;
                }

                case "date": {
                    DateFormat formatter = DateFormats.dateFormat;
                    String columnTemp = columnValue;
                    if (columnTemp == null) {
                        columnTemp = "01-01-1900";
                    }
                    String conditionTemp = conditionValue;
                    if (conditionTemp == null) {
                        conditionTemp = "01-01-1900";
                    }
                    Date oColumnDateTime = formatter.parse(columnTemp);
                    Date oConditionDateTime = formatter.parse(conditionTemp);
                    // Two strings with different text that parse to the same millisecond count as
                    // equal.
                    return oColumnDateTime.getTime() != oConditionDateTime.getTime();
                }

                // Null on either side becomes an empty JSON array.
                case "array": {
                    String vString = (columnValue != null) ? columnValue : "[]";
                    String cString = (conditionValue != null) ? conditionValue : "[]";
                    try {
                        JSONArray vArray = new JSONArray(vString);
                        JSONArray cArray = new JSONArray(cString);
                        ArrayList<String> vxArray = new ArrayList<String>();
                        for (int j = 0; j < vArray.length(); j++) {
                            String vx = vArray.getString(j);
                            vxArray.add(vx);
                        }
                        ArrayList<String> vxArray2 = new ArrayList<>(vxArray);
                        ArrayList<String> cxArray = new ArrayList<String>();
                        for (int j = 0; j < cArray.length(); j++) {
                            String cx = cArray.getString(j);
                            cxArray.add(cx);
                        }
                        ArrayList<String> cxArray2 = new ArrayList<>(cxArray);
                        // Each list is reduced by the other's untouched copy, so the second
                        // removeAll still sees every original column element.
                        vxArray.removeAll(cxArray2);
                        cxArray.removeAll(vxArray2);
                        // Any shared element makes the arrays count as equal.
                        if (vxArray.size() != vxArray2.size()) {
                            return false;
                        }
                        if (cxArray.size() != cxArray2.size()) {
                            return false;
                        }
                        // Only disjoint arrays get here: ["a","b"] against ["c"] removes nothing
                        // and gives true, ["a"] against ["a","b"] shrinks the column list to 0 and
                        // gives false, and [] against [] gives true.
                        return true;
                    } catch (JSONException e) {
                        Log.e("NotEqualToComparison", Log.getStackTraceString(e));
                        return false;
                    }
                }
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Maps kind to the same operator compare applies; any code other than 0 or 1 is named
     * notEqualTo.
     */
    public String getName() {

        final String name;

        switch (this.kind) {
            case 0:
                name = "greaterThan";
                break;
            case 1:
                name = "lessThan";
                break;
            default:
                name = "notEqualTo";
                break;
        }

        return name;
    }
}
