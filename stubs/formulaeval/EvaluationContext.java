// Stand-in for Apache POI's formula rendering workbook (org.apache.poi.hssf, internal there; named
// here under the package the app's shrunken code gives it): the workbook a formula belongs to.
package formulaeval;

import workbook.BookData;

public class EvaluationContext {
    public final BookData book;

    public EvaluationContext(BookData book) {
        this.book = book;
    }
}
