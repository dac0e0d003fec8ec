/*
 * Builds AuthViewModel instances from four providers: a StringProvider, the auth repository, the
 * biometric manager and the key backup manager. Unlike the javax.inject-based factories here, it
 * implements Dagger's internal Provider type. get resolves every provider and passes the values,
 * in constructor order, to newInstance, which calls the constructor directly.
 */
package com.tortara.app.ui.viewmodel;

import app.media.StringProvider;

import dagger.internal.Provider;

import com.tortara.app.crypto.BiometricAuthManager;
import com.tortara.app.crypto.KeyBackupManager;
import com.tortara.app.domain.repository.AuthRepository;

public final class AuthViewModel_Factory implements Provider {
  private final Provider stringsProvider;

  private final Provider authRepositoryProvider;

  private final Provider biometricAuthManagerProvider;

  private final Provider keyBackupManagerProvider;

  /**
   * Private; create is the only way to obtain a factory.
   */
  private AuthViewModel_Factory(Provider stringsProvider,
      Provider authRepositoryProvider,
      Provider biometricAuthManagerProvider,
      Provider keyBackupManagerProvider) {
    this.stringsProvider = stringsProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.biometricAuthManagerProvider = biometricAuthManagerProvider;
    this.keyBackupManagerProvider = keyBackupManagerProvider;
  }

  @Override
  public AuthViewModel get() {
    // Each call resolves the providers again and builds a new view model; a provider of the wrong
    // type fails at its cast.
    return newInstance((StringProvider) stringsProvider.get(), (AuthRepository) authRepositoryProvider.get(), (BiometricAuthManager) biometricAuthManagerProvider.get(), (KeyBackupManager) keyBackupManagerProvider.get());
  }

  public static AuthViewModel_Factory create(Provider stringsProvider,
      Provider authRepositoryProvider,
      Provider biometricAuthManagerProvider,
      Provider keyBackupManagerProvider) {
    return new AuthViewModel_Factory(stringsProvider, authRepositoryProvider, biometricAuthManagerProvider, keyBackupManagerProvider);
  }

  public static AuthViewModel newInstance(StringProvider strings, AuthRepository authRepository,
      BiometricAuthManager biometricAuthManager, KeyBackupManager keyBackupManager) {
    return new AuthViewModel(strings, authRepository, biometricAuthManager, keyBackupManager);
  }
}
