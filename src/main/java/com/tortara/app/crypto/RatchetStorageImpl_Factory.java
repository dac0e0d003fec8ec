package com.tortara.app.crypto;

import android.content.Context;

import c4.c_2;

public final class RatchetStorageImpl_Factory implements c_2 {
  private final c_2 contextProvider;

  private RatchetStorageImpl_Factory(c_2 contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RatchetStorageImpl get() {
    // Builds a new RatchetStorageImpl on every call; the provider result is cast unchecked, so a
    // non-Context value throws ClassCastException.
    return newInstance((Context) contextProvider.get());
  }

  public static RatchetStorageImpl_Factory create(c_2 contextProvider) {
    return new RatchetStorageImpl_Factory(contextProvider);
  }

  public static RatchetStorageImpl newInstance(Context context) {
    return new RatchetStorageImpl(context);
  }
}
