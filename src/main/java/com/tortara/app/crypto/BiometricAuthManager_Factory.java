package com.tortara.app.crypto;

import android.content.Context;

import c4.c_2;

public final class BiometricAuthManager_Factory implements c_2 {
  private final c_2 contextProvider;

  private final c_2 secureKeyStorageProvider;

  private BiometricAuthManager_Factory(c_2 contextProvider,
      c_2 secureKeyStorageProvider) {
    this.contextProvider = contextProvider;
    this.secureKeyStorageProvider = secureKeyStorageProvider;
  }

  @Override
  public BiometricAuthManager get() {
    // Builds a new manager on every call, reading the Context provider before the key storage one;
    // each result is cast unchecked, so a wrong type throws ClassCastException.
    return newInstance((Context) contextProvider.get(), (SecureKeyStorage) secureKeyStorageProvider.get());
  }

  public static BiometricAuthManager_Factory create(c_2 contextProvider,
      c_2 secureKeyStorageProvider) {
    return new BiometricAuthManager_Factory(contextProvider, secureKeyStorageProvider);
  }

  public static BiometricAuthManager newInstance(Context context,
      SecureKeyStorage secureKeyStorage) {
    return new BiometricAuthManager(context, secureKeyStorage);
  }
}
