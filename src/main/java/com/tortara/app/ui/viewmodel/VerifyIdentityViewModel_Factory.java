/*
 * Builds VerifyIdentityViewModel from a user repository and the secure key storage. create keeps
 * both providers. get resolves them fresh on each call and passes them to newInstance, which calls
 * the constructor.
 */
package com.tortara.app.ui.viewmodel;

import com.tortara.app.crypto.SecureKeyStorage;
import com.tortara.app.domain.repository.UserRepository;

import dagger.internal.Provider;

public final class VerifyIdentityViewModel_Factory implements Provider<VerifyIdentityViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<SecureKeyStorage> secureKeyStorageProvider;

  /**
   * Private; create is the only way to obtain a factory.
   */
  private VerifyIdentityViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<SecureKeyStorage> secureKeyStorageProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.secureKeyStorageProvider = secureKeyStorageProvider;
  }

  @Override
  public VerifyIdentityViewModel get() {
    // The user repository is fetched before key storage; a throwing provider stops construction.
    return newInstance(userRepositoryProvider.get(), secureKeyStorageProvider.get());
  }

  public static VerifyIdentityViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<SecureKeyStorage> secureKeyStorageProvider) {
    return new VerifyIdentityViewModel_Factory(userRepositoryProvider, secureKeyStorageProvider);
  }

  /**
   * Usable without providers; arguments go straight to the constructor.
   */
  public static VerifyIdentityViewModel newInstance(UserRepository userRepository,
      SecureKeyStorage secureKeyStorage) {
    return new VerifyIdentityViewModel(userRepository, secureKeyStorage);
  }
}
