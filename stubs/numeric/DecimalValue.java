// Stand-in for Apache POI's HPSF Decimal (org.apache.poi.hpsf; named here as the app's shrunken code
// names it): a VT_DECIMAL, 16 bytes: reserved, scale, sign, then a 96-bit unsigned value.
package numeric;

import java.math.BigDecimal;
import java.math.BigInteger;

import util.LittleEndianReader;

public class DecimalValue {
    public final BigDecimal value;

    public DecimalValue(byte[] data, int offset) {
        int scale = data[offset + 2] & 0xFF;
        boolean negative = (data[offset + 3] & 0x80) != 0;
        long high = LittleEndianReader.readUInt(offset + 4, data);
        long low = LittleEndianReader.readLong(offset + 8, data);
        BigInteger unscaled = BigInteger.valueOf(high).shiftLeft(64)
                .or(new BigInteger(Long.toUnsignedString(low)));
        BigDecimal result = new BigDecimal(unscaled, scale);
        value = negative ? result.negate() : result;
    }
}
