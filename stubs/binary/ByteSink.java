// Stand-in for Apache POI's LittleEndianOutput (org.apache.poi.util; named here as the app's shrunken
// code names it, with the members the code calls): a sink of little-endian values.
package binary;

public interface ByteSink {
    void write(byte[] data);

    void write(byte[] data, int offset, int length);

    void writeByte(int value);

    void writeShort(int value);

    void writeInt(int value);
}
