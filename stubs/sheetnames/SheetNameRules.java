// Stand-in for Apache POI's SheetNameFormatter rules (org.apache.poi.ss.formula, private there): the
// pattern of a name that reads as a cell reference, letters then digits.
package sheetnames;

import java.util.regex.Pattern;

public final class SheetNameRules {
    public static final Pattern cellRefPattern = Pattern.compile("([A-Za-z]+)([0-9]+)");

    private SheetNameRules() {
    }
}
