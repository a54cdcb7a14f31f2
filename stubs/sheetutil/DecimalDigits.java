// Stand-in for Apache POI's NormalisedDecimal (org.apache.poi.ss.util, package-private there): up to
// 15 decimal digits and a power-of-ten exponent.
package sheetutil;

import java.math.BigDecimal;

public class DecimalDigits {
    public static final BigDecimal adjustment = BigDecimal.ONE;

    public final long digits;
    public final int fraction;
    public final int decimalExponent;

    public DecimalDigits(long digits, int fraction, int decimalExponent) {
        this.digits = digits;
        this.fraction = fraction;
        this.decimalExponent = decimalExponent;
    }
}
