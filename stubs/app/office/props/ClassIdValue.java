// Stand-in for Apache POI's HPSF ClassID (org.apache.poi.hpsf; named here as the app's code names
// it): a 16-byte GUID.
package app.office.props;

import util.LittleEndianReader;

public class ClassIdValue {
    public final byte[] bytes;

    public ClassIdValue(byte[] data, int offset) {
        bytes = LittleEndianReader.readBytes(offset, 16, data);
    }
}
