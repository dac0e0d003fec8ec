/*
 * Writes objects to out in protobuf wire format. Each field is written as a varint key (tag << 3 |
 * wire type) followed by a varint, fixed-width or length-prefixed payload. encodeValue dispatches
 * on the runtime type. Nested messages go through encodeNested, which runs the encoder once into a
 * CountingOutputStream to learn the length and then again for real output. Map entries become
 * nested messages whose key and value use tags 1 and 2. Field tags come from the ProtobufConfig
 * stored under Protobuf.class in each FieldDescriptor's properties.
 */
package protobuf.encoding;

import encoderconfig.BuiltInEncoder;
import encoders.EncodingException;
import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;
import encoders.ValueEncoder;
import maps.MapBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ProtobufEncoder implements ObjectEncoderContext {

    public static final Charset utf8Charset;
    /**
     * A single reusable context: encodeValue resets its fields before each ValueEncoder call.
     */
    public final ValueEncoderContext valueContext;
    public final HashMap valueEncoders;
    public final BuiltInEncoder fallbackEncoder;
    public static final BuiltInEncoder defaultConfig;
    public static final FieldDescriptor keyDescriptor;
    public static final FieldDescriptor valueDescriptor;
    /**
     * Temporarily replaced by a counter during encodeNested's measuring pass and restored
     * afterwards.
     */
    public OutputStream out;
    /**
     * Looked up by exact runtime class, so a subclass does not match its parent's registration.
     */
    public final HashMap objectEncoders;

    public ProtobufEncoder(ByteArrayOutputStream out, HashMap objectEncoders, HashMap valueEncoders, BuiltInEncoder fallbackEncoder) {
        this.valueContext = new ValueEncoderContext(this);
        this.out = out;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    static {
        utf8Charset = Charset.forName("UTF-8");
        // Tags 1 and 2 are the key and value fields of each map entry written via defaultConfig.
        HashMap map = MapBuilder.single(Protobuf.class, new ProtobufConfig(1));
        keyDescriptor = new FieldDescriptor("key", MapBuilder.freeze(map));
        HashMap map2 = MapBuilder.single(Protobuf.class, new ProtobufConfig(2));
        valueDescriptor = new FieldDescriptor("value", MapBuilder.freeze(map2));
        defaultConfig = new BuiltInEncoder(1);
    }

    /**
     * Throws EncodingException when the descriptor carries no Protobuf property.
     */
    public static int tagOf(FieldDescriptor field) {
        Protobuf protobuf = (Protobuf) field.properties.get(Protobuf.class);
        if (protobuf != null) {
            return ((ProtobufConfig) protobuf).tag;
        }
        throw new EncodingException("Field has no @Protobuf config");
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor field, Object o) throws IOException {
        this.encodeValue(field, o, true);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor field, long l) throws IOException {
        // A zero long is skipped entirely. Otherwise wire type 0 gives key tag << 3; for example,
        // tag 3 gives key 24.
        if (l != 0L) {
            Protobuf protobuf = (Protobuf) field.properties.get(Protobuf.class);
            if (protobuf != null) {
                writeVarint32(((ProtobufConfig) protobuf).tag << 3);
                writeVarint64(l);
            } else {
                throw new EncodingException("Field has no @Protobuf config");
            }
        }
        return this;
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor field, int i) throws IOException {
        encodeInt32Field(field, i, true);
        return this;
    }

    /**
     * Booleans, enums and ValueEncoderContext.add(boolean) all funnel through here.
     */
    public void encodeInt32Field(FieldDescriptor field, int i, boolean skipDefault) throws IOException {
        if (skipDefault && i == 0) return;
        Protobuf protobuf = (Protobuf) field.properties.get(Protobuf.class);
        if (protobuf != null) {
            writeVarint32(((ProtobufConfig) protobuf).tag << 3);
            writeVarint32(i);
            return;
        }
        throw new EncodingException("Field has no @Protobuf config");
    }

    public void encodeValue(FieldDescriptor field, Object o, boolean skipDefault) throws IOException {
        // A null value writes nothing, even when skipDefault is false.
        if (o == null) return;
        if (o instanceof CharSequence) {
            CharSequence sequence = (CharSequence) o;
            if (skipDefault && sequence.length() == 0) return;
            int tag = tagOf(field);
            // Wire type 2. The length prefix counts UTF-8 bytes, not chars, so "é" gives length 2.
            int fieldKey = (tag << 3) | 2;
            writeVarint32(fieldKey);
            byte[] bytes = sequence.toString().getBytes(utf8Charset);
            writeVarint32(bytes.length);
            this.out.write(bytes);
            return;
        }
        if (o instanceof Collection) {
            // Items are encoded with skipDefault false, so empty strings and zeros inside a
            // repeated field are still written, each under the same tag.
            for (Object item : (Collection) o) {
                this.encodeValue(field, item, false);
            }
            return;
        }
        if (o instanceof Map) {
            Map map = (Map) o;
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                // Each entry is written as its own length-delimited nested message under the map
                // field's tag.
                this.encodeNested(defaultConfig, field, entry, false);
            }
            return;
        }
        // Double and Float are tested before Number because both are Numbers and need fixed-width
        // encoding.
        if (o instanceof Double) {
            double d = ((Double) o).doubleValue();
            if (skipDefault && d == 0.0) return;
            // Wire type 1 uses 8 bytes, little-endian.
            int fieldKey = (tagOf(field) << 3) | 1;
            writeVarint32(fieldKey);
            OutputStream out = this.out;
            ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(d);
            out.write(buffer.array());
            return;
        }
        if (o instanceof Float) {
            float value = ((Float) o).floatValue();
            if (skipDefault && value == 0f) return;
            int tag = tagOf(field);
            // Wire type 5 uses 4 bytes, little-endian.
            int fieldKey = (tag << 3) | 5;
            writeVarint32(fieldKey);
            ByteBuffer buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value);
            this.out.write(buffer.array());
            return;
        }
        if (o instanceof Number) {
            // Integer, Long, Short, Byte and other Numbers become a varint of their long value.
            long longValue = ((Number) o).longValue();
            if (skipDefault && longValue == 0) return;
            Protobuf protobuf = (Protobuf) field.properties.get(Protobuf.class);
            if (protobuf != null) {
                int tag = ((ProtobufConfig) protobuf).tag << 3;
                writeVarint32(tag);
                writeVarint64(longValue);
                return;
            }
            throw new EncodingException("Field has no @Protobuf config");
        }
        if (o instanceof Boolean) {
            boolean boolValue = ((Boolean) o).booleanValue();
            int intValue = boolValue ? 1 : 0;
            encodeInt32Field(field, intValue, skipDefault);
            return;
        }
        if (o instanceof byte[]) {
            byte[] bytes = (byte[]) o;
            if (skipDefault && bytes.length == 0) return;
            int tag = tagOf(field);
            int fieldKey = (tag << 3) | 2;
            writeVarint32(fieldKey);
            writeVarint32(bytes.length);
            this.out.write(bytes);
            return;
        }
        Class clazz = o.getClass();
        Object encoder = this.objectEncoders.get(clazz);
        if (encoder != null) {
            this.encodeNested((ObjectEncoder) encoder, field, o, skipDefault);
            return;
        }
        clazz = o.getClass();
        encoder = this.valueEncoders.get(clazz);
        if (encoder != null) {
            ValueEncoderContext ctx = this.valueContext;
            // Clearing written lets the value encoder write exactly one value under this field.
            ctx.written = false;
            ctx.fieldDescriptor = field;
            ctx.skipDefault = skipDefault;
            ((ValueEncoder) encoder).encode(o, ctx);
            return;
        }
        // ProtoEnum is checked before Enum so its own number is used instead of the ordinal. Both
        // always skip zero, whatever skipDefault says.
        if (o instanceof ProtoEnum) {
            int number = ((ProtoEnum) o).getNumber();
            this.encodeInt32Field(field, number, true);
            return;
        }
        if (o instanceof Enum) {
            int ordinal = ((Enum) o).ordinal();
            this.encodeInt32Field(field, ordinal, true);
            return;
        }
        // Any type not handled above is encoded as a nested message by the fallback encoder.
        this.encodeNested(this.fallbackEncoder, field, o, skipDefault);
    }

    /**
     * The encoder runs twice on the same object, so it must emit identical bytes both times. For
     * example, a 3-byte nested message under tag 2 is written as key 0x12, length 3, then the 3
     * bytes.
     */
    public void encodeNested(ObjectEncoder encoder, FieldDescriptor field, Object o, boolean skipDefault) throws IOException {
        long length;
        // First pass only measures the encoded size of the nested message.
        try (CountingOutputStream counter = new CountingOutputStream()) {
            counter.count = 0L;
            OutputStream originalOut = this.out;
            this.out = counter;
            try {
                encoder.encode(o, this);
            } finally {
                // Restored in finally so an exception in the measuring pass does not leave out
                // pointing at the counter.
                this.out = originalOut;
            }
            length = counter.count;
        }
        // An empty nested message is dropped only when skipDefault is true; inside collections and
        // maps it is still written with length 0.
        if (skipDefault && length == 0) return;
        int tag = tagOf(field);
        int fieldKey = (tag << 3) | 2;
        writeVarint32(fieldKey);
        writeVarint64(length);
        encoder.encode(o, this);
    }

    /**
     * Emits 7 bits per byte, low bits first, setting the high bit on every byte except the last.
     * For example, 300 becomes 0xAC 0x02. The unsigned shift makes -1 five bytes: four bytes of
     * 0xFF, then 0x0F.
     */
    public void writeVarint32(int i) throws IOException {
        for (; ((long) (i & -128)) != 0L; i >>>= 7) {
            this.out.write(i & 127 | 128);
        }
        this.out.write(i & 127);
    }

    /**
     * Works the same way over 64 bits, so a negative long always takes ten bytes.
     */
    public void writeVarint64(long j) throws IOException {
        for (; (j & -128L) != 0L; j >>>= 7) {
            this.out.write((int) j & 127 | 128);
        }
        this.out.write((int) j & 127);
    }
}
