// Stand-in for Apache POI's HPSF UnicodeString (org.apache.poi.hpsf; named here as the app's code
// names it): a 4-byte length in characters, then the UTF-16LE text.
package app.office.props;

import java.nio.charset.StandardCharsets;

import util.LittleEndianReader;

public class UnicodeString {
    public final byte[] bytes;

    public UnicodeString(byte[] data, int offset) {
        int length = (int) LittleEndianReader.readUInt(offset, data);
        bytes = LittleEndianReader.readBytes(offset + 4, length * 2, data);
    }

    @Override
    public String toString() {
        return new String(bytes, StandardCharsets.UTF_16LE);
    }
}
