/*
 * Builds AppLockViewModel instances from four injected providers: key storage, the auth
 * repository, a TokenRefreshPolicy and the biometric manager. create stores the providers; get
 * resolves them and forwards the results, in constructor order, to newInstance, which constructs
 * the view model directly so callers can bypass the providers.
 */
package com.tortara.app.ui.viewmodel;

import app.tor.TokenRefreshPolicy;

import javax.inject.Provider;

import com.tortara.app.crypto.BiometricAuthManager;
import com.tortara.app.crypto.SecureKeyStorage;
import com.tortara.app.domain.repository.AuthRepository;

public final class AppLockViewModel_Factory implements Provider {
  private final Provider secureKeyStorageProvider;

  private final Provider authRepositoryProvider;

  /**
   * Whatever its name, this provider's value is cast to TokenRefreshPolicy in get.
   */
  private final Provider sessionExpiryStateProvider;

  private final Provider biometricAuthManagerProvider;

  private AppLockViewModel_Factory(Provider secureKeyStorageProvider,
      Provider authRepositoryProvider,
      Provider sessionExpiryStateProvider,
      Provider biometricAuthManagerProvider) {
    this.secureKeyStorageProvider = secureKeyStorageProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.sessionExpiryStateProvider = sessionExpiryStateProvider;
    this.biometricAuthManagerProvider = biometricAuthManagerProvider;
  }

  @Override
  public AppLockViewModel get() {
    // Resolves all four providers on every call, so each call yields a new AppLockViewModel; the
    // argument order must match newInstance and the constructor.
    return newInstance((SecureKeyStorage) secureKeyStorageProvider.get(), (AuthRepository) authRepositoryProvider.get(), (TokenRefreshPolicy) sessionExpiryStateProvider.get(), (BiometricAuthManager) biometricAuthManagerProvider.get());
  }

  public static AppLockViewModel_Factory create(
      Provider secureKeyStorageProvider,
      Provider authRepositoryProvider,
      Provider sessionExpiryStateProvider,
      Provider biometricAuthManagerProvider) {
    return new AppLockViewModel_Factory(secureKeyStorageProvider, authRepositoryProvider, sessionExpiryStateProvider, biometricAuthManagerProvider);
  }

  public static AppLockViewModel newInstance(SecureKeyStorage secureKeyStorage,
      AuthRepository authRepository, TokenRefreshPolicy sessionExpiryState,
      BiometricAuthManager biometricAuthManager) {
    return new AppLockViewModel(secureKeyStorage, authRepository, sessionExpiryState, biometricAuthManager);
  }
}
