/*
 * Streams Java values as JSON through one Android JsonWriter. It acts both as a field writer for
 * encoders that emit named values and as a writer of bare scalars. writeNamedValue emits a name
 * and hands the value to writeValue. writeValue picks a path from the runtime type: null, Number,
 * arrays, Collection, Map, registered object encoders, registered value encoders, Enum, and last
 * the fallback encoder. Encoders get this same instance back and call addValue, addInt, addLong,
 * addString or addBoolean, so nested values recurse through the one JsonWriter, and begin/end and
 * name/value calls must stay in order.
 */
package app.json;

import encoders.EncodingException;
import encoders.StructuredWriter;
import encoders.ValueEncoder;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class JsonValueWriter implements encoders.ValueWriter, StructuredWriter {
    public final boolean active;
    public final JsonWriter jsonWriter;
    /**
     * Keyed by exact runtime class and searched first; each encoder here writes fields inside a
     * JSON object that writeValue opens and closes around it.
     */
    public final HashMap objectEncoders;
    /**
     * Also keyed by exact class, but these encoders write a single bare value with no surrounding
     * object, as PrimitiveEncoder does.
     */
    public final HashMap valueEncoders;
    public final MapEntryEncoder fallbackEncoder;
    /**
     * When true, a null value is dropped together with its name; when false it is written as
     * "name": null.
     */
    public final boolean ignoreNulls;

    /**
     * The second argument fills objectEncoders and the third fills valueEncoders, so callers must
     * pass the maps in that order.
     */
    public JsonValueWriter(BufferedWriter bw, HashMap vEncoders, HashMap sEncoders, MapEntryEncoder fe, boolean ignoreNulls) {
        active = true;
        jsonWriter = new JsonWriter(bw);
        objectEncoders = vEncoders;
        valueEncoders = sEncoders;
        fallbackEncoder = fe;
        this.ignoreNulls = ignoreNulls;
    }

    @Override
    public final encoders.ValueWriter addValue(encoders.FieldDescriptor fieldDescriptor, Object obj) throws IOException {
        // writeNamedValue takes the value first and the name second, the reverse of this method's
        // parameters.
        writeNamedValue(obj, fieldDescriptor.name);
        return this;
    }

    @Override
    public final encoders.ValueWriter addLong(encoders.FieldDescriptor fieldDescriptor, long j) throws IOException {
        // Inside an object, JsonWriter requires a name before each value, so the name is always
        // written first.
        String name = fieldDescriptor.name;
        checkNotClosed();
        jsonWriter.name(name);
        checkNotClosed();
        jsonWriter.value(j);
        return this;
    }

    @Override
    public final encoders.ValueWriter addInt(encoders.FieldDescriptor fieldDescriptor, int i) throws IOException {
        String name = fieldDescriptor.name;
        checkNotClosed();
        jsonWriter.name(name);
        checkNotClosed();
        jsonWriter.value(i);
        return this;
    }

    @Override
    public final StructuredWriter addString(String str) throws IOException {
        checkNotClosed();
        jsonWriter.value(str);
        return this;
    }

    @Override
    public final StructuredWriter addBoolean(boolean z) throws IOException {
        checkNotClosed();
        jsonWriter.value(z);
        return this;
    }

    /**
     * Any Throwable, including the checked IOException from JsonWriter, is rethrown unchanged
     * through sneakyThrow, so this method declares no exceptions.
     */
    public final void writeValue(Object obj) {
        try {
            if (obj == null) {
                jsonWriter.nullValue();
                return;
            }
            // Boxed numbers are matched before any other type and written as they are; for
            // example, Integer 5 becomes 5.
            if (obj instanceof Number) {
                jsonWriter.value((Number) obj);
                return;
            }
            if (obj.getClass().isArray()) {
                // A byte array becomes one Base64 string instead of a JSON array; flag 2 is
                // Base64.NO_WRAP, so {1, 2, 3} becomes "AQID" with no line breaks.
                if (obj instanceof byte[]) {
                    checkNotClosed();
                    jsonWriter.value(Base64.encodeToString((byte[]) obj, 2));
                    return;
                }
                jsonWriter.beginArray();
                // Primitive arrays are written one element at a time, so new int[]{1, 2} becomes
                // [1, 2].
                if (obj instanceof int[]) {
                    for (int i : (int[]) obj) {
                        jsonWriter.value(i);
                    }
                } else if (obj instanceof long[]) {
                    for (long j : (long[]) obj) {
                        checkNotClosed();
                        jsonWriter.value(j);
                    }
                } else if (obj instanceof double[]) {
                    for (double d : (double[]) obj) {
                        jsonWriter.value(d);
                    }
                } else if (obj instanceof boolean[]) {
                    for (boolean z : (boolean[]) obj) {
                        jsonWriter.value(z);
                    }
                } else if (obj instanceof Number[]) {
                    for (Number number : (Number[]) obj) {
                        writeValue(number);
                    }
                } else {
                    for (Object obj2 : (Object[]) obj) {
                        writeValue(obj2);
                    }
                }
                jsonWriter.endArray();
                return;
            }
            // A Collection becomes a JSON array in the collection's iteration order.
            if (obj instanceof Collection) {
                jsonWriter.beginArray();
                for (Object obj3 : (Collection) obj) {
                    writeValue(obj3);
                }
                jsonWriter.endArray();
                return;
            }
            // Each map entry goes through writeNamedValue, so ignoreNulls also drops null map
            // values. A key that is not a String fails the cast and is reported as an
            // EncodingException that names the key and its type.
            if (obj instanceof Map) {
                jsonWriter.beginObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
                    Object key = entry.getKey();
                    try {
                        writeNamedValue(entry.getValue(), (String) key);
                    } catch (ClassCastException e) {
                        throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass()), e);
                    }
                }
                jsonWriter.endObject();
                return;
            }
            Class<?> cls = obj.getClass();
            HashMap hashMap = objectEncoders;
            // The lookup uses the exact class, so a subclass of a registered class does not match
            // and falls through to the later branches.
            encoders.ObjectEncoder objectEncoder = (encoders.ObjectEncoder) hashMap.get(cls);
            if (objectEncoder != null) {
                jsonWriter.beginObject();
                objectEncoder.encode(obj, this);
                jsonWriter.endObject();
                return;
            }
            Class<?> cls2 = obj.getClass();
            HashMap hashMap2 = valueEncoders;
            ValueEncoder encoder = (ValueEncoder) hashMap2.get(cls2);
            if (encoder != null) {
                // A value encoder writes its own value with no object wrapper.
                encoder.encode(obj, this);
            } else if (obj instanceof Enum) {
                // An enum with no registered encoder is written by name; for example, a constant
                // RED becomes "RED".
                String name = ((Enum) obj).name();
                checkNotClosed();
                jsonWriter.value(name);
            } else {
                // The last resort: fallbackEncoder writes inside an object. With MapEntryEncoder
                // kind 1 the value must be a Map.Entry; with any other kind it throws
                // EncodingException.
                jsonWriter.beginObject();
                fallbackEncoder.encode(obj, this);
                jsonWriter.endObject();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * When ignoreNulls is true and obj is null, nothing is written, not even the name. With
     * ignoreNulls false, ("x", null) gives "x": null.
     */
    public final void writeNamedValue(Object obj, String str) throws IOException {
        boolean z = ignoreNulls;
        JsonWriter writer = jsonWriter;
        if (z) {
            if (obj != null) {
                checkNotClosed();
                writer.name(str);
                writeValue(obj);
                return;
            }
            return;
        }
        checkNotClosed();
        writer.name(str);
        if (obj == null) {
            writer.nullValue();
        } else {
            writeValue(obj);
        }
    }

    public final void checkNotClosed() {
        if (!active) {
            throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
