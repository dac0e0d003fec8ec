/*
 * Builds BiometricViewModel instances from one biometric manager provider: create wraps the
 * provider, and get resolves it on each call and passes the result to newInstance, which calls the
 * constructor.
 */
package com.tortara.app.ui.viewmodel;

import dagger.internal.Provider;

import com.tortara.app.crypto.BiometricAuthManager;

public final class BiometricViewModel_Factory implements Provider {
  private final Provider biometricAuthManagerProvider;

  private BiometricViewModel_Factory(Provider biometricAuthManagerProvider) {
    this.biometricAuthManagerProvider = biometricAuthManagerProvider;
  }

  @Override
  public BiometricViewModel get() {
    // A new view model is returned on every call.
    return newInstance((BiometricAuthManager) biometricAuthManagerProvider.get());
  }

  public static BiometricViewModel_Factory create(
      Provider biometricAuthManagerProvider) {
    return new BiometricViewModel_Factory(biometricAuthManagerProvider);
  }

  public static BiometricViewModel newInstance(BiometricAuthManager biometricAuthManager) {
    return new BiometricViewModel(biometricAuthManager);
  }
}
