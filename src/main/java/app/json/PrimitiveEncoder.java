/*
 * ValueEncoder that writes one bare scalar. Kind 0 casts to String and calls addString; every
 * other kind casts to Boolean and calls addBoolean, so a value of the wrong type throws
 * ClassCastException.
 */
package app.json;

import encoders.StructuredWriter;
import encoders.ValueEncoder;

import java.io.IOException;

public final class PrimitiveEncoder implements ValueEncoder {
    public final int kind;
    public PrimitiveEncoder(int kind) {
        this.kind = kind;
    }
    @Override
    public final void encode(Object obj, Object w) throws IOException {
        switch (kind) {
            case 0:
                ((StructuredWriter) w).addString((String) obj);
                return;
            default:
                ((StructuredWriter) w).addBoolean((Boolean) obj);
            }
        }
    }
