// Stand-in for Apache POI's LittleEndian reader (org.apache.poi.util.LittleEndian; named here as the
// app's shrunken code names it): reads little-endian values from a byte array at an offset.
package util;

import java.util.Arrays;

public final class LittleEndianReader {
    private LittleEndianReader() {
    }

    public static short readShort(int offset, byte[] data) {
        return (short) readUShort(offset, data);
    }

    public static int readUShort(int offset, byte[] data) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }

    public static int readInt(int offset, byte[] data) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8
                | (data[offset + 2] & 0xFF) << 16 | (data[offset + 3] & 0xFF) << 24;
    }

    public static long readUInt(int offset, byte[] data) {
        return readInt(offset, data) & 0xFFFFFFFFL;
    }

    public static long readLong(int offset, byte[] data) {
        return readUInt(offset, data) | readUInt(offset + 4, data) << 32;
    }

    public static byte[] readBytes(int offset, int length, byte[] data) {
        return Arrays.copyOfRange(data, offset, offset + length);
    }
}
