// Stand-in for Apache POI's HPSF Date (org.apache.poi.hpsf, package-private in the POI versions
// whose API the app's code uses; named here as that code names it): a VT_DATE, an 8-byte OLE
// automation date (days since 1899-12-30 as a double).
package dates;

import util.LittleEndianReader;

public class DateTimeValue {
    public final double value;

    public DateTimeValue(byte[] data, int offset) {
        value = Double.longBitsToDouble(LittleEndianReader.readLong(offset, data));
    }
}
