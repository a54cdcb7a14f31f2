// Stand-in for Apache POI's HPSF Blob (org.apache.poi.hpsf; named here as the app's code names it):
// a 4-byte size, then that many bytes.
package app.office.props;

import util.LittleEndianReader;

public class Blob {
    public final byte[] bytes;

    public Blob(byte[] data, int offset) {
        int size = (int) LittleEndianReader.readUInt(offset, data);
        bytes = LittleEndianReader.readBytes(offset + 4, size, data);
    }
}
