/*
 * Decodes one typed property value from a little-endian byte array, keeping the numeric type tag
 * in type and the decoded object in value. read parses a whole record: a 2-byte type, a 2-byte
 * padding field, then the payload. readValue decodes only the payload for a type that is already
 * set, and returns how many bytes it consumed, so a caller can walk consecutive records by adding
 * that result to its offset. Vector and array tags recurse into new PropertyValue instances, using
 * read when each element carries its own type and readValue otherwise.
 */
package app.office.props;

import adaptadores.UiHelpers;

import dates.DateTimeValue;

import numeric.CurrencyValue;

import numeric.DecimalValue;

import util.ClassRegistry;
import util.LittleEndianReader;
import util.Logger;

public final class PropertyValue {
    public static final Logger LOG = ClassRegistry.getLogger(PropertyValue.class);
    /**
     * Tag that selects the decoding branch in readValue, so it must be set, by read or by the
     * constructor, before readValue is called directly.
     */
    public int type;

    /**
     * Decoded payload. Its runtime class depends on type: a boxed number, a byte array, or one of
     * the value classes. It is null for types 0 and 1.
     */
    public Object value;

    public PropertyValue() {
    }

    /**
     * Used for elements whose type comes from their container, so readValue can run without a
     * per-element header.
     */
    public PropertyValue(int type) {
        this.type = type;
        value = null;
    }

    /**
     * Reads a single PropertyValue record from the array.
     *
     * @return size of property read in bytes, including padding
     */
    public int read(int offset, byte[] dataArray) {
        int curOffset = offset;
        type = LittleEndianReader.readShort(curOffset, dataArray);
        curOffset += 2;

        // A nonzero padding value is only logged, and parsing goes on with the payload.
        short padding = LittleEndianReader.readShort(curOffset, dataArray);
        curOffset += 2;
        if (padding != 0) {
            LOG.warn();
        }

        curOffset += readValue(curOffset, dataArray);

        // Example: a type 3 record at offset 10 consumes 2 + 2 + 4 bytes, so read returns 8.
        return curOffset - offset;
    }

    /**
     * The return value is the span the payload occupies, which can be larger than the bytes
     * decoded. Types 2, 4 and 18 read a 2-byte value but return 4, and type 17 reads one byte but
     * returns 2, so the next value starts that many bytes later.
     */
    public int readValue(int offset, byte[] dataArray) {
        switch (type) {
            // These types carry no payload, so nothing is consumed.
            case 0:
            case 1:
                value = null;
                return 0;
            case 2:
                value = LittleEndianReader.readShort(offset, dataArray);
                return 4;
            case 3:
                value = LittleEndianReader.readInt(offset, dataArray);
                return 4;
            case 4:
                value = LittleEndianReader.readShort(offset, dataArray);
                return 4;
            case 5:
                value = Double.longBitsToDouble(LittleEndianReader.readLong(offset, dataArray));
                return 8;
            case 6:
                value = new CurrencyValue(dataArray, offset);
                return 8;
            case 7:
                value = new DateTimeValue(dataArray, offset);
                return 8;
            case 8:
            // Variable-length payloads consume their byte count plus 4. For example, a string of
            // 10 bytes consumes 14.
            case 30: {
                CodePageString stringValue = new CodePageString(dataArray, offset);
                value = stringValue;
                return stringValue.bytes.length + 4;
            }
            case 10:
                value = LittleEndianReader.readUInt(offset, dataArray);
                return 4;
            case 11:
                value = new VariantBool(dataArray, offset);
                return 2;
            case 14:
                value = new DecimalValue(dataArray, offset);
                return 16;
            case 16:
                value = dataArray[offset];
                return 1;
            case 17:
                value = (short) (dataArray[offset] & 0xff);
                return 2;
            case 18:
                value = LittleEndianReader.readUShort(offset, dataArray);
                return 4;
            case 19:
                value = LittleEndianReader.readUInt(offset, dataArray);
                return 4;
            case 20:
                value = LittleEndianReader.readLong(offset, dataArray);
                return 8;
            case 21:
                value = LittleEndianReader.readBytes(offset, 8, dataArray);
                return 8;
            case 22:
                value = LittleEndianReader.readInt(offset, dataArray);
                return 4;
            case 23:
                value = LittleEndianReader.readUInt(offset, dataArray);
                return 4;
            case 31: {
                UnicodeString unicodeString = new UnicodeString(dataArray, offset);
                value = unicodeString;
                return unicodeString.bytes.length + 4;
            }
            case 64:
                value = new Filetime(dataArray, offset);
                return 8;
            case 65:
            case 70: {
                Blob blobValue = new Blob(dataArray, offset);
                value = blobValue;
                return blobValue.bytes.length + 4;
            }
            case 66:
            case 67:
            case 68:
            case 69: {
                IndirectPropertyName propertyName = new IndirectPropertyName(dataArray, offset);
                value = propertyName;
                return propertyName.name.bytes.length + 4;
            }
            case 71: {
                ClipboardData clipboardData = new ClipboardData(dataArray, offset);
                value = clipboardData;
                // Clipboard data consumes its data length plus 8 bytes.
                return clipboardData.data.length + 8;
            }
            case 72:
                value = new ClassIdValue(dataArray, offset);
                return 16;
            case 73: {
                VersionedStream versionedStream = new VersionedStream(dataArray, offset);
                value = versionedStream;
                // 16 = length of guid 4 = length of uint32
                return versionedStream.streamName.name.bytes.length + 4 + 16;
            }
            // Vector tags: the type with bit 4096 set. For example, 4099 & 0xfff gives element
            // type 3, read as ints.
            case 4098:
            case 4099:
            case 4100:
            case 4101:
            case 4102:
            case 4103:
            case 4104:
            case 4106:
            case 4107:
            case 4108:
            case 4112:
            case 4113:
            case 4114:
            case 4115:
            case 4116:
            case 4117:
            case 4126:
            case 4127:
            case 4160:
            case 4167:
            case 4168: {
                // the low 12 bits hold the element type of the vector
                short elementType = (short) (type & 0xfff);
                PropertyVector vector = new PropertyVector(elementType);
                value = vector;
                // A 4-byte item count comes before the elements.
                long numItems = LittleEndianReader.readUInt(offset, dataArray);
                int curOffset = offset + 4;
                // every element takes up at least one byte of the remaining data
                if (numItems > Integer.MAX_VALUE || numItems > (long) dataArray.length - curOffset) {
                    // Example: a count of 5 with only 3 bytes left after it throws here, before
                    // any array is allocated.
                    throw new UnsupportedOperationException(
                            UiHelpers.concatLong("Vector is too long -- ", numItems));
                }
                int length = (int) numItems;
                vector.values = new PropertyValue[length];
                // 12: every element is a variant carrying its own type
                if (elementType == 12) {
                    for (int i = 0; i < length; i++) {
                        PropertyValue element = new PropertyValue();
                        // read also consumes each element's own 4-byte type and padding header, so
                        // curOffset lands on the next element.
                        curOffset += element.read(curOffset, dataArray);
                        vector.values[i] = element;
                    }
                } else {
                    for (int i = 0; i < length; i++) {
                        PropertyValue element = new PropertyValue(elementType);
                        // Vector elements advance by exactly what readValue returns; they are not
                        // rounded up as array elements are below.
                        curOffset += element.readValue(curOffset, dataArray);
                        vector.values[i] = element;
                    }
                }
                // The total includes the 4-byte count. For example, a type 4099 vector of 2 ints
                // consumes 4 + 2 * 4 = 12.
                return curOffset - offset;
            }
            // Array tags: the type with bit 8192 set. The element type actually used is read from
            // the array header, not taken from the tag.
            case 8194:
            case 8195:
            case 8196:
            case 8197:
            case 8198:
            case 8199:
            case 8200:
            case 8202:
            case 8203:
            case 8204:
            case 8206:
            case 8208:
            case 8209:
            case 8210:
            case 8211:
            case 8214:
            case 8215: {
                ArrayValue arrayValue = new ArrayValue();
                value = arrayValue;
                ArrayValue.Dimension[] dimensions = (arrayValue.header = new ArrayValue.Header(dataArray, offset)).dimensions;
                // Computed from the dimension count and the header offset, so that the elements
                // are read from just past the dimension entries.
                int curOffset = UiHelpers.computeLinear(dimensions.length, 8, 8, offset);
                // The element count is the product of all dimension sizes; for example, dimensions
                // 3 and 4 give 12. The loop stops once the product exceeds the remaining bytes, so
                // the running product stays small enough for the check below to reject it.
                long numItems = 1L;
                for (ArrayValue.Dimension dimension : dimensions) {
                    numItems *= dimension.size;
                    if (numItems > (long) dataArray.length - curOffset) {
                        break;
                    }
                }
                // every element takes up at least one byte of the remaining data
                if (numItems > Integer.MAX_VALUE || numItems > (long) dataArray.length - curOffset) {
                    throw new UnsupportedOperationException("Sorry, but POI can't store array of properties with size of "
                            + numItems + " in memory");
                }
                int length = (int) numItems;
                PropertyValue[] itemsArray = new PropertyValue[length];
                arrayValue.values = itemsArray;
                // Element type 12 means every element begins with its own header and is parsed by
                // read.
                int elementType = arrayValue.header.type;
                // 12: every element is a variant carrying its own type
                if (elementType == 12) {
                    for (int i = 0; i < length; i++) {
                        itemsArray[i] = new PropertyValue();
                        curOffset += itemsArray[i].read(curOffset, dataArray);
                    }
                } else {
                    for (int i = 0; i < length; i++) {
                        itemsArray[i] = new PropertyValue(elementType);
                        int consumed = itemsArray[i].readValue(curOffset, dataArray);

                        // each element is padded to a 4-byte boundary
                        int remainder = consumed & 3;
                        if (remainder != 0) {
                            // Example: a type 11 element consumes 2, the remainder is 2, so 2 more
                            // are added and the next element begins 4 bytes later.
                            consumed += (4 - remainder);
                        }
                        curOffset += consumed;
                    }
                }
                return curOffset - offset;
            }
            // Any unlisted tag throws instead of guessing a size, including 12 when it is read as
            // a plain value outside a vector or array.
            default:
                throw new UnsupportedOperationException("Unknown (possibly, incorrect) TypedPropertyValue type: " + type);
        }
    }
}
