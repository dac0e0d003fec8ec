package com.tortara.app.crypto;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PeerKeyTrust {
    FIRST_USE,
    VERIFIED,
    CHANGED;

    /**
     * Built once at class load from values(); getEntries returns this same object on every call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
