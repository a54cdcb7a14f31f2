/*
 * Orders ResultEntry objects by count, highest first; both counts must be non-null.
 */
package app.ocr;

import java.util.Comparator;

public final class ResultEntryComparator implements Comparator {
    public final int compare(Object o1, Object o2) {
        Integer count0 = ((ResultEntry) o1).count;
        Integer count1 = ((ResultEntry) o2).count;
        if (count0>count1)
        {
            return -1;
        }
        else if (count0<count1)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }
}
