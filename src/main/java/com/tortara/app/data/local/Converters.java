package com.tortara.app.data.local;

import G5.q0_2;

import H5.d_2;

import app.media.AuthResultCallback;

import g5.n_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlinx.datetime.Instant;

import s5.g_2;

public final class Converters {
    private final d_2 json;

    public Converters() {
        d_2 appJson;
        appJson = AuthResultCallback.json;
        this.json = appJson;
    }

    /**
     * Null maps to null in both directions; fromInstant stores the value as toEpochMilliseconds.
     */
    public final Instant toInstant(Long value) {
        if (value != null) {
            long millis = value.longValue();
            return g_2.a(millis);
        }
        return null;
    }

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
                d_2 json = this.json;
                // Any exception while parsing, not only malformed JSON, drops into the comma
                // fallback below.
                return (List) json.b(value, new G5.d_2(q0_2.a, 0));
            } catch (Exception e) {
                // Not JSON: read it as a comma-separated list and drop empty parts
                Iterable parts = n_2.K0(value, new String[]{","});
                Collection result = new ArrayList();
                for (Object part : parts) {
                    String it = (String) part;
                    // Only non-empty parts are kept, so "a,,b" reads back as [a, b].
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
     * A null list stays null; any other list, empty included, is encoded with the same serializer
     * toStringList tries first.
     */
    public final String fromStringList(List<String> list) {
        if (list != null) {
            d_2 json = this.json;
            return json.c(new G5.d_2(q0_2.a, 0), list);
        }
        return null;
    }
}
