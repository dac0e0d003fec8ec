package com.tortara.app.ui.viewmodel;

import com.tortara.app.crypto.SecureKeyStorage;
import com.tortara.app.domain.repository.UserRepository;

import di.DependencyProvider;

/**
 * Builds a new VerifyIdentityViewModel on every get(), resolving both providers at call time.
 */
public final class VerifyIdentityViewModel_Factory implements DependencyProvider<VerifyIdentityViewModel> {
  private final DependencyProvider<UserRepository> userRepositoryProvider;

  private final DependencyProvider<SecureKeyStorage> secureKeyStorageProvider;

  private VerifyIdentityViewModel_Factory(DependencyProvider<UserRepository> userRepositoryProvider,
      DependencyProvider<SecureKeyStorage> secureKeyStorageProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.secureKeyStorageProvider = secureKeyStorageProvider;
  }

  @Override
  public VerifyIdentityViewModel get() {
    // The order must match the constructor: UserRepository first, then SecureKeyStorage.
    return newInstance(userRepositoryProvider.get(), secureKeyStorageProvider.get());
  }

  /**
   * The only way to obtain a factory, because the constructor is private.
   */
  public static VerifyIdentityViewModel_Factory create(
      DependencyProvider<UserRepository> userRepositoryProvider,
      DependencyProvider<SecureKeyStorage> secureKeyStorageProvider) {
    return new VerifyIdentityViewModel_Factory(userRepositoryProvider, secureKeyStorageProvider);
  }

  /**
   * Builds the ViewModel directly from dependencies that are already resolved.
   */
  public static VerifyIdentityViewModel newInstance(UserRepository userRepository,
      SecureKeyStorage secureKeyStorage) {
    return new VerifyIdentityViewModel(userRepository, secureKeyStorage);
  }
}
