/*
 * Builds CreateGroupViewModel from four held providers. create() stores them, and each get()
 * resolves all four, casts them and passes them to newInstance(), which calls the constructor, so
 * every call yields a new view model.
 */
package com.tortara.app.ui.viewmodel;

import dagger.internal.Provider;

import com.tortara.app.crypto.SecureKeyStorage;
import com.tortara.app.data.repository.GroupRepositoryImpl;
import com.tortara.app.domain.repository.ContactRepository;
import com.tortara.app.domain.repository.UserRepository;

public final class CreateGroupViewModel_Factory implements Provider {
  private final Provider contactRepositoryProvider;

  private final Provider userRepositoryProvider;

  private final Provider secureKeyStorageProvider;

  private final Provider groupRepositoryProvider;

  /**
   * Private, so instances come only through create().
   */
  private CreateGroupViewModel_Factory(
      Provider contactRepositoryProvider,
      Provider userRepositoryProvider,
      Provider secureKeyStorageProvider,
      Provider groupRepositoryProvider) {
    this.contactRepositoryProvider = contactRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.secureKeyStorageProvider = secureKeyStorageProvider;
    this.groupRepositoryProvider = groupRepositoryProvider;
  }

  @Override
  public CreateGroupViewModel get() {
    // Providers are resolved in constructor order: contacts, user, key storage, group repository.
    // The casts are needed because the raw Provider returns Object, and a mismatched provider
    // throws ClassCastException here.
    return newInstance((ContactRepository) contactRepositoryProvider.get(), (UserRepository) userRepositoryProvider.get(), (SecureKeyStorage) secureKeyStorageProvider.get(), (GroupRepositoryImpl) groupRepositoryProvider.get());
  }

  /**
   * The parameters are raw Providers, so a swapped pair still compiles. For example, trading
   * userRepositoryProvider and contactRepositoryProvider only fails at the first get().
   */
  public static CreateGroupViewModel_Factory create(
      Provider contactRepositoryProvider,
      Provider userRepositoryProvider,
      Provider secureKeyStorageProvider,
      Provider groupRepositoryProvider) {
    return new CreateGroupViewModel_Factory(contactRepositoryProvider, userRepositoryProvider, secureKeyStorageProvider, groupRepositoryProvider);
  }

  public static CreateGroupViewModel newInstance(ContactRepository contactRepository,
      UserRepository userRepository, SecureKeyStorage secureKeyStorage,
      GroupRepositoryImpl groupRepository) {
    return new CreateGroupViewModel(contactRepository, userRepository, secureKeyStorage, groupRepository);
  }
}
