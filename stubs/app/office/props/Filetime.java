// Stand-in for Apache POI's HPSF Filetime (org.apache.poi.hpsf; named here as the app's code names
// it): an 8-byte count of 100-nanosecond intervals since 1601-01-01.
package app.office.props;

import util.LittleEndianReader;

public class Filetime {
    public final long value;

    public Filetime(byte[] data, int offset) {
        value = LittleEndianReader.readLong(offset, data);
    }
}
