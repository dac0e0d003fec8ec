/*
 * Injection factory for AndroidAvatarReader: create wraps a Context provider, and each get() reads
 * that provider and passes the result to newInstance, so every call yields a new reader.
 */
package com.tortara.app.data.repository;

import android.content.Context;

import dagger.internal.Provider;

public final class AndroidAvatarReader_Factory implements Provider {
    private final Provider contextProvider;

    private AndroidAvatarReader_Factory(Provider dependencyProvider) {
        this.contextProvider = dependencyProvider;
    }

    public static AndroidAvatarReader_Factory create(Provider dependencyProvider) {
        return new AndroidAvatarReader_Factory(dependencyProvider);
    }

    public static AndroidAvatarReader newInstance(Context context) {
        return new AndroidAvatarReader(context);
    }

    @Override // c4.Provider
    public AndroidAvatarReader get() {
        // A provider that returns something other than a Context fails here with
        // ClassCastException.
        return newInstance((Context) this.contextProvider.get());
    }
}
