package com.tortara.app.ui.viewmodel;

import inject.DependencyProvider;

import com.tortara.app.crypto.BiometricAuthManager;

/**
 * Every get call builds a new BiometricViewModel from its single provider.
 */
public final class BiometricViewModel_Factory implements DependencyProvider {
  private final DependencyProvider biometricAuthManagerProvider;

  private BiometricViewModel_Factory(DependencyProvider biometricAuthManagerProvider) {
    this.biometricAuthManagerProvider = biometricAuthManagerProvider;
  }

  @Override
  public BiometricViewModel get() {
    // The cast is unchecked. A provider bound to another type throws ClassCastException here.
    return newInstance((BiometricAuthManager) biometricAuthManagerProvider.get());
  }

  public static BiometricViewModel_Factory create(
      DependencyProvider biometricAuthManagerProvider) {
    return new BiometricViewModel_Factory(biometricAuthManagerProvider);
  }

  public static BiometricViewModel newInstance(BiometricAuthManager biometricAuthManager) {
    return new BiometricViewModel(biometricAuthManager);
  }
}
