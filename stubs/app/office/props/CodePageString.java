// Stand-in for Apache POI's HPSF CodePageString (org.apache.poi.hpsf; named here as the app's code
// names it): a 4-byte size, then that many bytes of text in the property set's code page.
package app.office.props;

import util.LittleEndianReader;

public class CodePageString {
    public final byte[] bytes;

    public CodePageString(byte[] data, int offset) {
        int size = (int) LittleEndianReader.readUInt(offset, data);
        bytes = LittleEndianReader.readBytes(offset + 4, size, data);
    }
}
