// Stand-in for Apache POI's BoundSheetRecord (org.apache.poi.hssf.record, named here under the
// package the app's shrunken code gives it): one sheet of a workbook, by name.
package sheetmodel;

public class SheetEntry {
    public final String sheetName;

    public SheetEntry(String sheetName) {
        this.sheetName = sheetName;
    }
}
