// Stand-in for Apache POI's ExpandedDouble (org.apache.poi.ss.util, package-private there): a value
// held as a wide significand times a power of two, scaled by powers of ten without losing digits.
package sheetutil;

import java.math.BigInteger;

public class ExpandedDouble {
    /** The smallest and largest 64-bit significands that give 15 decimal digits. */
    public static final BigInteger lowerBound = BigInteger.ONE.shiftLeft(63);
    public static final BigInteger upperBound = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE);

    public BigInteger significand;
    public int binaryExponent;

    public ExpandedDouble(BigInteger significand, int binaryExponent) {
        this.significand = significand;
        this.binaryExponent = binaryExponent;
    }

    public void scaleByPowerOfTen(int pow10) {
        BigInteger factor = BigInteger.TEN.pow(Math.abs(pow10));
        if (pow10 >= 0) {
            significand = significand.multiply(factor);
        } else {
            // Widen first so the division keeps its precision, then account for the shift.
            int shift = factor.bitLength() + 64;
            significand = significand.shiftLeft(shift).divide(factor);
            binaryExponent -= shift;
        }
    }

    public static final class Rounding {
        /** halfUnits[n] is half of the unit in the n-th bit: 2^(n-1). */
        public static final BigInteger[] halfUnits = new BigInteger[33];

        static {
            halfUnits[0] = BigInteger.ZERO;
            for (int i = 1; i < halfUnits.length; i++) {
                halfUnits[i] = BigInteger.ONE.shiftLeft(i - 1);
            }
        }

        private Rounding() {
        }
    }
}
