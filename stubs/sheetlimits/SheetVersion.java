// Stand-in for Apache POI's SpreadsheetVersion (org.apache.poi.ss, named here under the package the
// app's shrunken code gives it): the row and column limits of a spreadsheet format.
package sheetlimits;

public enum SheetVersion {
    EXCEL97(65536, "IV"),
    EXCEL2007(1048576, "XFD");

    private final int maxRows;
    private final String lastColumnName;

    SheetVersion(int maxRows, String lastColumnName) {
        this.maxRows = maxRows;
        this.lastColumnName = lastColumnName;
    }

    public int maxRows() {
        return maxRows;
    }

    public String lastColumnName() {
        return lastColumnName;
    }
}
