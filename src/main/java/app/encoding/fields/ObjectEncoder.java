/*
 * Writes named fields of an object, each method returning an EncoderContext. The descriptor-based
 * methods sit beside older plain-name ones kept for int and object values.
 */
package app.encoding.fields;

import encodercontext.EncoderContext;

import java.io.IOException;

public interface ObjectEncoder {
  @Deprecated
  EncoderContext encodeNamedInt(int value, String name) throws IOException;

  @Deprecated
  EncoderContext encodeNamed(Object value, String name) throws IOException;

  EncoderContext encode(FieldDescriptor fieldDescriptor, Object value) throws IOException;

  EncoderContext encodeBoolean(FieldDescriptor fieldDescriptor, boolean value) throws IOException;

  EncoderContext encodeInt(FieldDescriptor fieldDescriptor, int value) throws IOException;

  EncoderContext encodeLong(FieldDescriptor fieldDescriptor, long value) throws IOException;
}
