package app.encoding.fields;

import encodercontext.EncoderContext;

import java.io.IOException;

/**
 * Field-level encoding. Every method may throw IOException from the underlying output.
 */
public interface ObjectEncoder {
  /**
   * Name-only variants; the FieldDescriptor overloads below also carry field properties.
   */
  @Deprecated
  EncoderContext encodeNamedInt(int i, String name) throws IOException;

  @Deprecated
  EncoderContext encodeNamed(Object obj, String name) throws IOException;

  EncoderContext encode(FieldDescriptor fieldDescriptor, Object obj) throws IOException;

  EncoderContext encodeBoolean(FieldDescriptor fieldDescriptor, boolean z) throws IOException;

  EncoderContext encodeInt(FieldDescriptor fieldDescriptor, int i) throws IOException;

  EncoderContext encodeLong(FieldDescriptor fieldDescriptor, long j) throws IOException;
}
