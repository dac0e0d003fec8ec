package com.tortara.app.service;

import provider.DependencyProvider;

import com.tortara.app.crypto.SecureKeyStorage;

public final class FcmTokenRegistrar_Factory implements DependencyProvider {
    private final DependencyProvider secureKeyStorageProvider;

    @Override
  public FcmTokenRegistrar get() {
        // Secure key storage is resolved at the moment of each get(), and every call creates a new
        // registrar.
        return newInstance((SecureKeyStorage) secureKeyStorageProvider.get());
  }

  private FcmTokenRegistrar_Factory(DependencyProvider secureKeyStorageProvider) {
        this.secureKeyStorageProvider = secureKeyStorageProvider;
  }

  public static FcmTokenRegistrar_Factory create(
      DependencyProvider secureKeyStorageProvider) {
        return new FcmTokenRegistrar_Factory(secureKeyStorageProvider);}

  public static FcmTokenRegistrar newInstance(SecureKeyStorage secureKeyStorage) {
        return new FcmTokenRegistrar(secureKeyStorage);}
}
