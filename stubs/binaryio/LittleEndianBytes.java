// Stand-in for Apache POI's LittleEndian reader (org.apache.poi.util.LittleEndian, named here under
// the package the app's shrunken code gives it): reads little-endian values from a byte array.
package binaryio;

import java.util.Arrays;

public final class LittleEndianBytes {
    private LittleEndianBytes() {
    }

    public static short readShort(int offset, byte[] data) {
        return (short) ((data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8);
    }

    public static int readInt(int offset, byte[] data) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8
                | (data[offset + 2] & 0xFF) << 16 | (data[offset + 3] & 0xFF) << 24;
    }

    /** The bytes from offset to the end of the array. */
    public static byte[] readTrailing(int offset, byte[] data) {
        return Arrays.copyOfRange(data, offset, data.length);
    }
}
