package com.tortara.app.ui.viewmodel;

import app.media.StringProvider;

import inject.DependencyProvider;

import com.tortara.app.crypto.BiometricAuthManager;
import com.tortara.app.crypto.KeyBackupManager;
import com.tortara.app.domain.repository.AuthRepository;

/**
 * Every get call builds a new AuthViewModel from four providers.
 */
public final class AuthViewModel_Factory implements DependencyProvider {
  private final DependencyProvider stringsProvider;

  private final DependencyProvider authRepositoryProvider;

  private final DependencyProvider biometricAuthManagerProvider;

  private final DependencyProvider keyBackupManagerProvider;

  private AuthViewModel_Factory(DependencyProvider stringsProvider,
      DependencyProvider authRepositoryProvider,
      DependencyProvider biometricAuthManagerProvider,
      DependencyProvider keyBackupManagerProvider) {
    this.stringsProvider = stringsProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.biometricAuthManagerProvider = biometricAuthManagerProvider;
    this.keyBackupManagerProvider = keyBackupManagerProvider;
  }

  @Override
  public AuthViewModel get() {
    // Provider results are cast without a check. A provider bound to the wrong type throws
    // ClassCastException here.
    return newInstance((StringProvider) stringsProvider.get(), (AuthRepository) authRepositoryProvider.get(), (BiometricAuthManager) biometricAuthManagerProvider.get(), (KeyBackupManager) keyBackupManagerProvider.get());
  }

  /**
   * All four parameters share one type, so arguments passed in the wrong order compile but break
   * only in get.
   */
  public static AuthViewModel_Factory create(DependencyProvider stringsProvider,
      DependencyProvider authRepositoryProvider,
      DependencyProvider biometricAuthManagerProvider,
      DependencyProvider keyBackupManagerProvider) {
    return new AuthViewModel_Factory(stringsProvider, authRepositoryProvider, biometricAuthManagerProvider, keyBackupManagerProvider);
  }

  public static AuthViewModel newInstance(StringProvider strings, AuthRepository authRepository,
      BiometricAuthManager biometricAuthManager, KeyBackupManager keyBackupManager) {
    return new AuthViewModel(strings, authRepository, biometricAuthManager, keyBackupManager);
  }
}
