/*
 * Supplies RatchetStorageImpl instances for dependency injection. get reads a Context from the
 * stored provider and hands it to newInstance, which calls the constructor, so each get returns a
 * new object.
 */
package com.tortara.app.crypto;

import android.content.Context;

import dagger.internal.Provider;

public final class RatchetStorageImpl_Factory implements Provider {
  private final Provider contextProvider;

  private RatchetStorageImpl_Factory(Provider contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RatchetStorageImpl get() {
    return newInstance((Context) contextProvider.get());
  }

  public static RatchetStorageImpl_Factory create(Provider contextProvider) {
    return new RatchetStorageImpl_Factory(contextProvider);
  }

  public static RatchetStorageImpl newInstance(Context context) {
    return new RatchetStorageImpl(context);
  }
}
