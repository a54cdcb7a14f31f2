// Stand-in for Apache POI's HPSF VariantBool (org.apache.poi.hpsf; named here as the app's code
// names it): a 2-byte boolean, zero for false.
package app.office.props;

import util.LittleEndianReader;

public class VariantBool {
    public final boolean value;

    public VariantBool(byte[] data, int offset) {
        value = LittleEndianReader.readShort(offset, data) != 0;
    }
}
