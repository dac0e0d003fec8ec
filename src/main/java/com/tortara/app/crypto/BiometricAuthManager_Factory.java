/*
 * Builds BiometricAuthManager objects for dependency injection. create stores two raw providers,
 * and each get call pulls a Context and a SecureKeyStorage from them. It passes both to
 * newInstance, which runs the constructor, so every get yields a fresh manager.
 */
package com.tortara.app.crypto;

import android.content.Context;

import dagger.internal.Provider;

public final class BiometricAuthManager_Factory implements Provider {
  private final Provider contextProvider;

  private final Provider secureKeyStorageProvider;

  private BiometricAuthManager_Factory(Provider contextProvider,
      Provider secureKeyStorageProvider) {
    this.contextProvider = contextProvider;
    this.secureKeyStorageProvider = secureKeyStorageProvider;
  }

  @Override
  public BiometricAuthManager get() {
    // The providers are raw, so a wrongly wired provider fails here with a ClassCastException
    // rather than at compile time.
    return newInstance((Context) contextProvider.get(), (SecureKeyStorage) secureKeyStorageProvider.get());
  }

  public static BiometricAuthManager_Factory create(Provider contextProvider,
      Provider secureKeyStorageProvider) {
    return new BiometricAuthManager_Factory(contextProvider, secureKeyStorageProvider);
  }

  public static BiometricAuthManager newInstance(Context context,
      SecureKeyStorage secureKeyStorage) {
    return new BiometricAuthManager(context, secureKeyStorage);
  }
}
