// Stand-in for Apache POI's LittleEndianByteArrayOutputStream (org.apache.poi.util; named here as
// the app's shrunken code names it): writes little-endian values into part of a byte array.
package binary;

/**
 * Writes little-endian values forward from startOffset up to startOffset + maxWriteLen, and throws
 * on any write past that end.
 */
public class ByteArraySink implements DelayableByteSink {
    private final byte[] buffer;
    private final int endIndex;
    private int writeIndex;

    public ByteArraySink(byte[] buffer, int startOffset, int maxWriteLen) {
        if (startOffset < 0 || maxWriteLen < 0 || startOffset + maxWriteLen > buffer.length) {
            throw new IllegalArgumentException("Specified range (" + startOffset + ", " + maxWriteLen
                    + ") is out of allowable range (0, " + buffer.length + ")");
        }
        this.buffer = buffer;
        this.writeIndex = startOffset;
        this.endIndex = startOffset + maxWriteLen;
    }

    private void checkPosition(int size) {
        if (size > endIndex - writeIndex) {
            throw new RuntimeException("Buffer overrun");
        }
    }

    @Override
    public void write(byte[] data) {
        write(data, 0, data.length);
    }

    @Override
    public void write(byte[] data, int offset, int length) {
        checkPosition(length);
        System.arraycopy(data, offset, buffer, writeIndex, length);
        writeIndex += length;
    }

    @Override
    public void writeByte(int value) {
        checkPosition(1);
        buffer[writeIndex++] = (byte) value;
    }

    @Override
    public void writeShort(int value) {
        checkPosition(2);
        buffer[writeIndex++] = (byte) value;
        buffer[writeIndex++] = (byte) (value >>> 8);
    }

    @Override
    public void writeInt(int value) {
        checkPosition(4);
        buffer[writeIndex++] = (byte) value;
        buffer[writeIndex++] = (byte) (value >>> 8);
        buffer[writeIndex++] = (byte) (value >>> 16);
        buffer[writeIndex++] = (byte) (value >>> 24);
    }

    /**
     * Always reserves two bytes here, while POI's createDelayedOutput takes the number of bytes to
     * reserve as its argument.
     */
    @Override
    public ByteSink createDelayedSink() {
        // Reserves two bytes (a short) here; the returned sink writes into them.
        checkPosition(2);
        ByteArraySink delayed = new ByteArraySink(buffer, writeIndex, 2);
        writeIndex += 2;
        return delayed;
    }

    public int getWriteIndex() {
        return writeIndex;
    }
}
