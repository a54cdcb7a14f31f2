// Stand-in for Apache POI's HPSF Currency (org.apache.poi.hpsf; named here after what the app's
// shrunken code reads with it): a VT_CY, an 8-byte integer in ten-thousandths.
package numeric;

import java.math.BigDecimal;

import util.LittleEndianReader;

public class CurrencyValue {
    public final BigDecimal value;

    public CurrencyValue(byte[] data, int offset) {
        value = BigDecimal.valueOf(LittleEndianReader.readLong(offset, data), 4);
    }
}
