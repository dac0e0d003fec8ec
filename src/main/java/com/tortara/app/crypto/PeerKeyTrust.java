package com.tortara.app.crypto;

import R1.a_2;

public enum PeerKeyTrust {
    FIRST_USE,
    VERIFIED,
    CHANGED;

    /**
     * Built once at class load from values(); getEntries returns this same object on every call.
     */
    private static final Q4.a_2 $ENTRIES = a_2.r(values());

    public static Q4.a_2 getEntries() {
        return $ENTRIES;
    }
}
