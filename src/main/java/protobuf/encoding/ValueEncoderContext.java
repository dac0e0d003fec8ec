/*
 * A single-value writer handed to a registered ValueEncoder. Before each call, ProtobufEncoder
 * sets fieldDescriptor and skipDefault and clears written. Each add then forwards one value to the
 * encoder under that field. A second add within the same call throws.
 */
package protobuf.encoding;

import encoders.EncodingException;
import encoders.FieldDescriptor;
import encoders.StructuredWriter;

import java.io.IOException;

public final class ValueEncoderContext implements StructuredWriter {

    public final ProtobufEncoder encoder;

    public FieldDescriptor fieldDescriptor;
    public boolean written = false;
    public boolean skipDefault = false;

    public ValueEncoderContext(ProtobufEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public final StructuredWriter add(String string) throws IOException {
        // Guards against a value encoder emitting two values, which would write the same field
        // twice.
        if (written) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        written = true;
        encoder.encodeValue(fieldDescriptor, string, skipDefault);
        return this;
    }

    @Override
    public final StructuredWriter add(boolean bool2) throws IOException {
        if (written) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        written = true;
        // A boolean is written as varint 1 or 0, so false is omitted when skipDefault is true.
        encoder.encodeInt32Field(fieldDescriptor, bool2 ? 1 : 0, skipDefault);
        return this;
    }
}
