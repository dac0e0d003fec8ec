package com.tortara.app.data.repository;

import android.content.Context;

import c4.c_2;

/**
 * Builds an AndroidAvatarReader and asks the context provider again on every get call.
 */
public final class AndroidAvatarReader_Factory implements c_2 {
    private final c_2 contextProvider;

    private AndroidAvatarReader_Factory(c_2 dependencyProvider) {
        this.contextProvider = dependencyProvider;
    }

    public static AndroidAvatarReader_Factory create(c_2 dependencyProvider) {
        return new AndroidAvatarReader_Factory(dependencyProvider);
    }

    public static AndroidAvatarReader newInstance(Context context) {
        return new AndroidAvatarReader(context);
    }

    @Override // c4.c_2
    public AndroidAvatarReader get() {
        // Throws ClassCastException if the provider supplies anything other than a Context.
        return newInstance((Context) this.contextProvider.get());
    }
}
