/*
 * Builds AppLockSetupViewModel instances from three injected providers for the application
 * context, key storage and biometric manager. create wraps the providers, and get resolves each
 * one and hands the results to newInstance, which calls the constructor directly.
 */
package com.tortara.app.ui.viewmodel;

import android.content.Context;

import javax.inject.Provider;

import com.tortara.app.crypto.BiometricAuthManager;
import com.tortara.app.crypto.SecureKeyStorage;

public final class AppLockSetupViewModel_Factory implements Provider {
  private final Provider appContextProvider;

  private final Provider secureKeyStorageProvider;

  private final Provider biometricAuthManagerProvider;

  /**
   * Private, so instances come only from create.
   */
  private AppLockSetupViewModel_Factory(Provider appContextProvider,
      Provider secureKeyStorageProvider,
      Provider biometricAuthManagerProvider) {
    this.appContextProvider = appContextProvider;
    this.secureKeyStorageProvider = secureKeyStorageProvider;
    this.biometricAuthManagerProvider = biometricAuthManagerProvider;
  }

  @Override
  public AppLockSetupViewModel get() {
    // Each call resolves all three providers again and returns a new view model; a provider
    // yielding the wrong type fails at its cast.
    return newInstance((Context) appContextProvider.get(), (SecureKeyStorage) secureKeyStorageProvider.get(), (BiometricAuthManager) biometricAuthManagerProvider.get());
  }

  public static AppLockSetupViewModel_Factory create(Provider appContextProvider,
      Provider secureKeyStorageProvider,
      Provider biometricAuthManagerProvider) {
    return new AppLockSetupViewModel_Factory(appContextProvider, secureKeyStorageProvider, biometricAuthManagerProvider);
  }

  public static AppLockSetupViewModel newInstance(Context appContext,
      SecureKeyStorage secureKeyStorage, BiometricAuthManager biometricAuthManager) {
    return new AppLockSetupViewModel(appContext, secureKeyStorage, biometricAuthManager);
  }
}
