// Stand-in for Apache POI's cell reference limits (org.apache.poi.ss.util, named here under the
// package the app's shrunken code gives it).
package sheetutil;

public final class CellRefConstants {
    /** Columns in an Excel 97 sheet. */
    public static final int columnLimit = 256;

    private CellRefConstants() {
    }
}
