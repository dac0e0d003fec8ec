package com.tortara.app.data.repository;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

/**
 * Wipes the local data.
 */
public interface LocalDataWiper {
    /** Wipes the local data. */
    public abstract Object wipe(Continuation<? super Unit> continuation);
}
