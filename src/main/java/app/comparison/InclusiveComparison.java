package app.comparison;

import android.util.Log;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.util.DateFormats;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * kind 0 is equalTo, 1 is greaterThanEqualTo and any other value is lessThanEqualTo, the same
 * mapping getName uses.
 */
public final class InclusiveComparison extends Comparison {
    public final int kind;

    public InclusiveComparison(int in) {
        this.kind = in;
    }

    @Override
    public boolean compare(String v1, String dataType, String v2) {
        switch (this.kind) {
            case 0:
                try {
                    switch (dataType) {
                        case "numeric": {
                            String valeurColonne = "0";
                            if ( v1 != null ) {
                                valeurColonne = v1;
                            }
                            String valeurComparaison = "0";
                            if ( v2 != null ) {
                                valeurComparaison = v2;
                            }
                            // A null side counts as 0. Double.equals makes NaN equal NaN but 0.0
                            // differ from -0.0, and "1" equals "1.0".
                            Double column = Double.valueOf(valeurColonne);

                            Double condition = Double.valueOf(valeurComparaison);
                            return column.equals(condition);
                        }

                        case "string": {
                            String v1String = v1;
                            if (v1 == null) {
                                v1String = "";
                            }

                            // Comparison is case-sensitive and by UTF-16 code unit; a null v2
                            // throws here and the catch returns false.
                            int result = v1String.compareTo(v2);
                            return result == 0;
                        }

                        case "date": {
                            // A null side is replaced by "01-01-1900" before parsing; a parse
                            // failure returns false.
                            DateFormat formatter = DateFormats.dateFormat;
                            String v1ToDate = v1;
                            if (v1 == null) {
                                v1ToDate = "01-01-1900";
                            }
                            String v2ToDate = v2;
                            if (v2 == null) {
                                v2ToDate = "01-01-1900";
                            }
                            Date oConditionDateTime = formatter.parse(v1ToDate);
                            Date oColumnDateTime = formatter.parse(v2ToDate);
                            // Equality is symmetric, so which operand is parsed first does not
                            // matter.
                            return oConditionDateTime.getTime() == oColumnDateTime.getTime();
                        }

                        // Only equalTo handles arrays; the other kinds return false for "array".
                        case "array": {
                            String v1String = (v1 != null)? v1: "[]";
                            String v2String = (v2 != null)? v2: "[]";

                            try {
                                JSONArray vcolArray = new JSONArray(v1String);
                                JSONArray vcarsArray = new JSONArray(v2String);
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
                                for ( String d : dArray ) {
                                    if ( !cArray.remove(d) ) {
                                        return false;
                                    }
                                }
                                return cArray.size() == 0;
                            } catch (JSONException e) {
                                // A malformed JSON array is logged and treated as unequal.
                                Log.e("EqualToComparison", Log.getStackTraceString(e));
                                return false;
                            }
                        }
                    }

                    // An unrecognised dataType falls through to false.
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;

            case 1:
                try {
                    switch (dataType) {
                        case "numeric": {
                            String valeurColonne = "0";
                            if ( v1 != null ) {
                                valeurColonne = v1;
                            }
                            String valeurComparaison = "0";
                            if ( v2 != null ) {
                                valeurComparaison = v2;
                            }
                            Double column = Double.valueOf(valeurColonne);
                            Double condition = Double.valueOf(valeurComparaison);
                            // Unboxed comparison, so a NaN on either side gives false.
                            return column >= condition;
                        }

                        case "string": {
                            String v1String = v1;
                            if (v1 == null) {
                                v1String = "";
                            }
                            // Lexicographic, so "10" >= "9" is false.
                            int result = v1String.compareTo(v2);
                            return result >= 0;
                        }

                        case "date": {
                            DateFormat formatter = DateFormats.dateFormat;
                            String columnTemp = v1;
                            if (columnTemp == null) {
                                columnTemp = "01-01-1900";
                            }
                            String conditionTemp = v2;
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

        // Reached for every kind other than 0 and 1.
        try {
            switch (dataType) {
                case "numeric": {
                    String valeurColonne = "0";
                    if ( v1 != null ) {
                        valeurColonne = v1;
                    }
                    String valeurComparaison = "0";
                    if ( v2 != null ) {
                        valeurComparaison = v2;
                    }
                    Double column = Double.valueOf(valeurColonne);

                    Double condition = Double.valueOf(valeurComparaison);

                    return column <= condition;
                }

                case "string": {
                    String v1String = v1;
                    if (v1 == null) {
                        v1String = "";
                    }

                    int result = v1String.compareTo(v2);
                    return result <= 0;
                }

                case "date": {
                    DateFormat formatter = DateFormats.dateFormat;
                    String columnTemp = v1;
                    if (columnTemp == null) {
                        columnTemp = "01-01-1900";
                    }
                    String conditionTemp = v2;
                    if (conditionTemp == null) {
                        conditionTemp = "01-01-1900";
                    }
                    Date oColumnDateTime = formatter.parse(columnTemp);
                    Date oConditionDateTime = formatter.parse(conditionTemp);
                    return oColumnDateTime.getTime() <= oConditionDateTime.getTime();
                }
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Name of the operator selected by kind.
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
