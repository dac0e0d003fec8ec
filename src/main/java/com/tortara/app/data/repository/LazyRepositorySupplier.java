/*
 * Zero-argument function that returns one of two serializers, chosen by the kind fixed at
 * construction.
 */
package com.tortara.app.data.repository;

import Y4.Function0;

/** Supplies one of two values, chosen by {@code kind}. */
public final class LazyRepositorySupplier implements Function0 {
    public final int kind;

    public LazyRepositorySupplier(int kind) {
        this.kind = kind;
    }

    @Override // Y4.Function0
    public final Object invoke() {
        // kind 0 gives the PersistedCall child serializer, and any other value, negatives
        // included, gives the GroupApp blobs serializer.
        switch (this.kind) {
            case 0:
                return CallRepositoryImpl.PersistedCall.createChildSerializer();
            default:
                return GroupRepositoryImpl.GroupApp.blobsSerializer();
        }
    }
}
