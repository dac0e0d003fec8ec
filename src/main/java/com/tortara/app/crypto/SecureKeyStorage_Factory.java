package com.tortara.app.crypto;

import android.content.Context;

import c4.c_2;

public final class SecureKeyStorage_Factory implements c_2 {
  private final c_2 contextProvider;

  private SecureKeyStorage_Factory(c_2 contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SecureKeyStorage get() {
    // Builds a new SecureKeyStorage per call; a provider value that is not a Context fails the
    // cast with ClassCastException.
    return newInstance((Context) contextProvider.get());
  }

  public static SecureKeyStorage_Factory create(c_2 contextProvider) {
    return new SecureKeyStorage_Factory(contextProvider);
  }

  public static SecureKeyStorage newInstance(Context context) {
    return new SecureKeyStorage(context);
  }
}
