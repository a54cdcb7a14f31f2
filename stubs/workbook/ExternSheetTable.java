// Stand-in for Apache POI's LinkTable/ExternSheetRecord (org.apache.poi.hssf, internal there): which
// workbook and sheet each external sheet index refers to.
package workbook;

import java.util.ArrayList;
import java.util.List;

public class ExternSheetTable {
    public final Refs refs = new Refs();
    public Book[] books = new Book[0];

    public static class Refs {
        public final List<Ref> list = new ArrayList<>();

        public Ref getRef(int index) {
            return list.get(index);
        }
    }

    public static class Ref {
        public final int bookIndex;
        public final int sheetIndex;

        public Ref(int bookIndex, int sheetIndex) {
            this.bookIndex = bookIndex;
            this.sheetIndex = sheetIndex;
        }
    }

    public static class Book {
        public final String name;

        public Book(String name) {
            this.name = name;
        }
    }
}
