/*
 * Converts between storage-friendly values and domain types. Instant maps to and from epoch
 * milliseconds, and string lists map to and from JSON array text through the default Json
 * instance. Null maps to null in every direction, and reading a list falls back to comma splitting
 * when the text is not valid JSON.
 */
package com.tortara.app.data.local;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;
import kotlinx.datetime.Instant;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.json.Json;

public final class Converters {
    private final Json json;

    public Converters() {
        this.json = Json.Default;
    }

    public final Instant toInstant(Long value) {
        if (value != null) {
            long millis = value.longValue();
            return Instant.Companion.fromEpochMilliseconds(millis);
        }
        return null;
    }

    /**
     * Sub-millisecond precision is dropped, so an instant read back can differ from the stored one
     * by less than a millisecond.
     */
    public final Long fromInstant(Instant instant) {
        if (instant != null) {
            return Long.valueOf(instant.toEpochMilliseconds());
        }
        return null;
    }

    public final List<String> toStringList(String value) {
        if (value != null) {
            int i;
            try {
                Json json = this.json;
                return (List) json.decodeFromString(stringList(), value);
            } catch (Exception e) {
                // Not JSON: read it as a comma-separated list and drop empty parts
                Iterable parts = StringsKt.split(value, new String[]{","}, false, 0);
                Collection result = new ArrayList();
                for (Object part : parts) {
                    String it = (String) part;
                    // Only zero-length parts are dropped, not blank ones: "a, ,b" gives "a", " "
                    // and "b", and an empty string gives an empty list.
                    if (it.length() > 0) {
                        i = 1;
                    } else {
                        i = 0;
                    }
                    if (i != 0) {
                        result.add(part);
                    }
                }
                return (List) result;
            }
        }
        return null;
    }

    /**
     * Always writes JSON, so a list that was read through the comma fallback is stored as JSON on
     * its next write.
     */
    public final String fromStringList(List<String> list) {
        if (list != null) {
            Json json = this.json;
            return json.encodeToString(stringList(), list);
        }
        return null;
    }

    private static KSerializer<List<String>> stringList() {
        return BuiltinSerializersKt.ListSerializer(BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE));
    }
}
