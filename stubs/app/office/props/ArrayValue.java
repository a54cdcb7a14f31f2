// Stand-in for Apache POI's HPSF Array (org.apache.poi.hpsf; named here as the app's code names it):
// an array property's header, its element type, the size of each dimension and its elements.
package app.office.props;

import util.LittleEndianReader;

public class ArrayValue {
    public Header header;
    /** The PropertyValue elements. */
    public PropertyValue[] values;

    public static class Header {
        public final int type;
        public final Dimension[] dimensions;

        public Header(byte[] data, int offset) {
            type = LittleEndianReader.readInt(offset, data);
            int count = (int) LittleEndianReader.readUInt(offset + 4, data);
            dimensions = new Dimension[count];
            for (int i = 0; i < count; i++) {
                dimensions[i] = new Dimension(data, offset + 8 + i * 8);
            }
        }
    }

    public static class Dimension {
        public final long size;
        public final int indexOffset;

        public Dimension(byte[] data, int offset) {
            size = LittleEndianReader.readUInt(offset, data);
            indexOffset = LittleEndianReader.readInt(offset + 4, data);
        }
    }
}
