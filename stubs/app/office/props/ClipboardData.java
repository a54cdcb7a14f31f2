// Stand-in for Apache POI's HPSF ClipboardData (org.apache.poi.hpsf; named here as the app's code
// names it): a 4-byte size, a 4-byte clipboard format, then size - 4 bytes of data.
package app.office.props;

import util.LittleEndianReader;

public class ClipboardData {
    public final int format;
    public final byte[] data;

    public ClipboardData(byte[] bytes, int offset) {
        int size = (int) LittleEndianReader.readUInt(offset, bytes);
        format = LittleEndianReader.readInt(offset + 4, bytes);
        data = LittleEndianReader.readBytes(offset + 8, Math.max(0, size - 4), bytes);
    }
}
