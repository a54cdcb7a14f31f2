// Stand-in for Apache POI's InternalWorkbook (org.apache.poi.hssf.model, internal there): its sheets
// and its table of external sheet references.
package workbook;

import java.util.ArrayList;

public class BookData {
    public final ExternSheetTable externSheets = new ExternSheetTable();
    /** Holds sheetmodel.SheetEntry elements. */
    public final ArrayList sheets = new ArrayList();
}
