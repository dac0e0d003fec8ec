/*
 * Implements the Protobuf annotation interface as a plain object carrying a field tag. Field
 * descriptors store it under Protobuf.class, and the encoder reads the tag back from there.
 */
package protobuf.encoding;

public final class ProtobufConfig implements Protobuf {

    public final int tag;

    public ProtobufConfig(int tag) {
        this.tag = tag;
    }

    @Override
    public final Class annotationType() {
        return Protobuf.class;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Protobuf)) {
            return false;
        }
        // Casts any Protobuf argument to ProtobufConfig and compares only the tag, because the int
        // encoding is always DEFAULT on both sides.
        ProtobufConfig config = (ProtobufConfig) obj;
        return this.tag == config.tag && IntEncoding.DEFAULT.equals(IntEncoding.DEFAULT);
    }

    @Override
    public final int hashCode() {
        // Combines the tag and the fixed encoding into the hash, so equal tags always produce
        // equal hashes.
        return (0xde0d66 ^ tag) + (IntEncoding.DEFAULT.hashCode() ^ 0x79ad669e);
    }

    @Override
    public final String toString() {
        return "@com.google.firebase.encoders.proto.Protobuf(tag=" + tag + "intEncoding=" + IntEncoding.DEFAULT + ")";
    }
}
