package com.tortara.app.data.repository;

import J4.Unit;

import N4.Continuation;

/**
 * Wipes the local data.
 */
public interface LocalDataWiper {
    /** Wipes the local data. */
    public abstract Object wipe(Continuation<? super Unit> continuation);
}
