/*
 * Creates FcmTokenRegistrar objects for Dagger from a SecureKeyStorage provider. The get method
 * resolves that provider on every call and passes the storage to newInstance, so whether the
 * storage is shared depends on how the provider is bound.
 */
package com.tortara.app.service;

import dagger.internal.Provider;

import com.tortara.app.crypto.SecureKeyStorage;

public final class FcmTokenRegistrar_Factory implements Provider {
    private final Provider secureKeyStorageProvider;

    @Override
  public FcmTokenRegistrar get() {
        return newInstance((SecureKeyStorage) secureKeyStorageProvider.get());
  }

  private FcmTokenRegistrar_Factory(Provider secureKeyStorageProvider) {
        this.secureKeyStorageProvider = secureKeyStorageProvider;
  }

  public static FcmTokenRegistrar_Factory create(
      Provider secureKeyStorageProvider) {
        return new FcmTokenRegistrar_Factory(secureKeyStorageProvider);}

  public static FcmTokenRegistrar newInstance(SecureKeyStorage secureKeyStorage) {
        return new FcmTokenRegistrar(secureKeyStorage);}
}
