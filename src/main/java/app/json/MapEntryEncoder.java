/*
 * ObjectEncoder whose behavior is chosen by kind. Kind 1 casts the object to Map.Entry and writes
 * its key and its value as two named fields, using the ProtobufEncoder key and value descriptors.
 * Every other kind throws EncodingException naming the object's canonical class.
 */
package app.json;

import protobuf.encoding.ProtobufEncoder;

import java.io.IOException;
import java.util.Map;

public final class MapEntryEncoder implements encoders.ObjectEncoder {
    public final int kind;
    public MapEntryEncoder(int kind) {
        this.kind = kind;
    }
    @Override
    public final void encode(Object obj, Object w) throws IOException {
        switch (kind) {
            case 1:
                Map.Entry entry = (Map.Entry) obj;
                encoders.ValueWriter vw = (encoders.ValueWriter) w;
                vw.addValue(ProtobufEncoder.keyDescriptor, entry.getKey());
                vw.addValue(ProtobufEncoder.valueDescriptor, entry.getValue());
                return;
            case 0:
            default:
                throw new encoders.EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
                }
            }
}
