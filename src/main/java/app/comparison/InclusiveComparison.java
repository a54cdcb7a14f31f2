/*
 * Compares a column value with a condition value under one of three inclusive operators chosen by
 * an int code: equal, greater than or equal, or less than or equal. Both strings are parsed
 * according to the data type: numeric through Double, string through compareTo, date through a
 * shared DateFormat, and, for equality only, JSON arrays compared without regard to order. Most
 * null inputs fall back to defaults. Every failure or unknown type yields false. getName returns
 * the operator name for the same code.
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
 * Kind 0 is equal, kind 1 is greater or equal, and any other value is less or equal; compare and
 * getName share this mapping.
 */
public final class InclusiveComparison extends Comparison {
    public final int kind;

    public InclusiveComparison(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean compare(String columnValue, String dataType, String conditionValue) {
        switch (this.kind) {
            case 0:
                try {
                    // A null dataType throws in this switch, and the catch below returns false.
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
                            // Null reads as 0, so null equals "0" and "0.0"; unparsable text
                            // throws NumberFormatException and gives false.
                            Double column = Double.valueOf(valeurColonne);

                            Double condition = Double.valueOf(valeurComparaison);
                            // Double.equals compares bit patterns: "1" equals "1.00", but "0" and
                            // "-0" differ, and "NaN" equals "NaN".
                            return column.equals(condition);
                        }

                        case "string": {
                            String columnString = columnValue;
                            if (columnValue == null) {
                                columnString = "";
                            }

                            // Comparison is case-sensitive and by UTF-16 code unit; a null
                            // conditionValue throws here and the catch returns false.
                            return columnString.compareTo(conditionValue) == 0;
                        }

                        // Null sides become a fixed date string; text the shared format cannot
                        // parse throws ParseException and gives false.
                        case "date": {
                            DateFormat formatter = DateFormats.dateFormat;
                            String columnToDate = columnValue;
                            if (columnValue == null) {
                                columnToDate = "01-01-1900";
                            }
                            String conditionToDate = conditionValue;
                            if (conditionValue == null) {
                                conditionToDate = "01-01-1900";
                            }
                            Date oColumnDateTime = formatter.parse(columnToDate);
                            Date oConditionDateTime = formatter.parse(conditionToDate);
                            // Equal only when both parse to the same millisecond, whatever their
                            // text.
                            return oColumnDateTime.getTime() == oConditionDateTime.getTime();
                        }

                        case "array": {
                            // Null on either side becomes an empty JSON array, so null equals
                            // "[]".
                            String columnString = (columnValue != null)? columnValue: "[]";
                            String conditionString = (conditionValue != null)? conditionValue: "[]";

                            try {
                                JSONArray vcolArray = new JSONArray(columnString);
                                JSONArray vcarsArray = new JSONArray(conditionString);
                                // Order is ignored: ["b","a"] equals ["a","b"] because the lengths
                                // match and removing each element of the second list empties the first.
                                if ( vcolArray.length() != vcarsArray.length() ) {
                                    return false;
                                }

                                ArrayList<String> cArray = new ArrayList<String>();
                                for ( int j = 0; j < vcolArray.length(); j++ ) {
                                    cArray.add(vcolArray.getString(j));
                                }
                                ArrayList<String> dArray = new ArrayList<String>();
                                for ( int j = 0; j < vcarsArray.length(); j++ ) {
                                    dArray.add(vcarsArray.getString(j));
                                }
                                // Duplicates count: ["a","a","b"] against ["a","b","b"] has equal
                                // lengths, but the second "b" finds nothing left to remove and
                                // gives false.
                                for ( String d : dArray ) {
                                    if ( !cArray.remove(d) ) {
                                        return false;
                                    }
                                }
                                // With equal lengths and every removal successful, the list is
                                // always empty here, so this returns true.
                                return cArray.size() == 0;
                            } catch (JSONException e) {
                                Log.e("EqualToComparison", Log.getStackTraceString(e));
                                return false;
                            }
                        }
                    }

                    // Reached only for an unlisted type. The break leaves the kind switch, and the
                    // less-or-equal switch below lists none of those types either, so the result
                    // stays false. Adding a type there would change results for kinds 0 and 1.
                    break;
                } catch (Exception e) {
                    // Exceptions are printed and swallowed, so bad input and a false comparison
                    // look the same to the caller.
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
                            // Primitive comparison: NaN on either side gives false, and "0" >=
                            // "-0" is true because -0.0 == 0.0 as doubles, unlike the equalTo
                            // case.
                            return column >= condition;
                        }

                        case "string": {
                            String columnString = columnValue;
                            if (columnValue == null) {
                                columnString = "";
                            }
                            // "b" >= "abc" is true because the first differing char decides; a
                            // null conditionValue throws and gives false.
                            return columnString.compareTo(conditionValue) >= 0;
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
                            return oColumnDateTime.getTime() >= oConditionDateTime.getTime();
                        }
                    }

                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
        }

        // Less or equal: used for every kind other than 0 and 1, and as the fall-through target
        // for their unlisted types.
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

                    // Null reads as 0, so "-5" <= null is true; NaN on either side gives false.
                    return column <= condition;
                }

                case "string": {
                    String columnString = columnValue;
                    if (columnValue == null) {
                        columnString = "";
                    }

                    // A null column reads as "", which is <= any non-null condition.
                    return columnString.compareTo(conditionValue) <= 0;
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
                    return oColumnDateTime.getTime() <= oConditionDateTime.getTime();
                }
            }

            // Unknown types, including "array", give false.
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Names match the operators compare applies; codes other than 0 and 1 are named
     * lessThanEqualTo.
     */
    public String getName() {

        final String name;

        switch (this.kind) {
            case 0:
                name = "equalTo";
                break;
            case 1:
                name = "greaterThanEqualTo";
                break;
            default:
                name = "lessThanEqualTo";
                break;
        }

        return name;
    }
}
