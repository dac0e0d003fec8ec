/*
 * Creates GroupInfoViewModel from three providers. create() stores them, get() resolves each and
 * casts it, then newInstance() invokes the constructor. Each get() builds a new view model.
 */
package com.tortara.app.ui.viewmodel;

import dagger.internal.Provider;

import com.tortara.app.crypto.SecureKeyStorage;
import com.tortara.app.data.repository.GroupRepositoryImpl;
import com.tortara.app.domain.repository.ContactRepository;

public final class GroupInfoViewModel_Factory implements Provider {
  private final Provider groupRepositoryProvider;

  private final Provider secureKeyStorageProvider;

  private final Provider contactRepositoryProvider;

  private GroupInfoViewModel_Factory(
      Provider groupRepositoryProvider,
      Provider secureKeyStorageProvider,
      Provider contactRepositoryProvider) {
    this.groupRepositoryProvider = groupRepositoryProvider;
    this.secureKeyStorageProvider = secureKeyStorageProvider;
    this.contactRepositoryProvider = contactRepositoryProvider;
  }

  @Override
  public GroupInfoViewModel get() {
    // Providers are resolved group repository first, then key storage, then contacts, matching the
    // constructor. The cast throws ClassCastException if a provider returns another type.
    return newInstance((GroupRepositoryImpl) groupRepositoryProvider.get(), (SecureKeyStorage) secureKeyStorageProvider.get(), (ContactRepository) contactRepositoryProvider.get());
  }

  public static GroupInfoViewModel_Factory create(
      Provider groupRepositoryProvider,
      Provider secureKeyStorageProvider,
      Provider contactRepositoryProvider) {
    return new GroupInfoViewModel_Factory(groupRepositoryProvider, secureKeyStorageProvider, contactRepositoryProvider);
  }

  /**
   * The first parameter is the concrete GroupRepositoryImpl, so a provider of any other group
   * repository type fails the cast in get().
   */
  public static GroupInfoViewModel newInstance(GroupRepositoryImpl groupRepository,
      SecureKeyStorage secureKeyStorage, ContactRepository contactRepository) {
    return new GroupInfoViewModel(groupRepository, secureKeyStorage, contactRepository);
  }
}
