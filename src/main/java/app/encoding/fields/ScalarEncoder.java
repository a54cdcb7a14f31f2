/*
 * Writes single bare values, booleans or strings, each returning an EncoderContext.
 */
package app.encoding.fields;

import encodercontext.EncoderContext;

import java.io.IOException;

public interface ScalarEncoder {
  EncoderContext encodeBool(boolean value) throws IOException;

  EncoderContext encodeString(String value) throws IOException;
}
