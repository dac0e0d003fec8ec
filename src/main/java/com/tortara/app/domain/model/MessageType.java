package com.tortara.app.domain.model;

import Q4.EnumEntries;

import R1.a_2;

public enum MessageType {
    TEXT,
    IMAGE,
    VIDEO,
    AUDIO,
    FILE;

    /**
     * Built once from values() when the class loads; getEntries always returns this instance.
     */
    private static final EnumEntries $ENTRIES = a_2.r(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
