// Stand-in for Apache POI's IEEEDouble helpers (org.apache.poi.ss.util, package-private there): a
// positive double split into its binary exponent and a 64-bit significand with the leading bit set.
package sheetutil;

import java.math.BigInteger;

public class DoubleBits {
    public final int binaryExponent;
    public final BigInteger significand;

    public DoubleBits(long bits) {
        binaryExponent = (int) ((bits >> 52) & 0x7FF) - 1023;
        long fraction = bits & 0x000FFFFFFFFFFFFFL;
        significand = BigInteger.valueOf(fraction | 0x0010000000000000L).shiftLeft(11);
    }
}
