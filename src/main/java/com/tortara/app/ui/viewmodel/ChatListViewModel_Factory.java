/*
 * Builds ChatListViewModel for Dagger from three providers. create wraps them, and each get pulls
 * a chat repository, a secure key storage and a group repository, then passes them to newInstance,
 * which calls the constructor.
 */
package com.tortara.app.ui.viewmodel;

import com.tortara.app.crypto.SecureKeyStorage;
import com.tortara.app.data.repository.GroupRepositoryImpl;
import com.tortara.app.domain.repository.ChatRepository;

/**
 * Warnings are muted because the providers are raw and every value taken from them is cast.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ChatListViewModel_Factory implements dagger.internal.Provider {
  private final dagger.internal.Provider chatRepositoryProvider;

  private final dagger.internal.Provider secureKeyStorageProvider;

  private final dagger.internal.Provider groupRepositoryProvider;

  @Override
  public ChatListViewModel get() {
    // Each call asks every provider again, so it yields a new view model; a provider that returns
    // the wrong type fails here with ClassCastException.
    return newInstance((ChatRepository) chatRepositoryProvider.get(), (SecureKeyStorage) secureKeyStorageProvider.get(), (GroupRepositoryImpl) groupRepositoryProvider.get());
  }

  private ChatListViewModel_Factory(dagger.internal.Provider chatRepositoryProvider,
      dagger.internal.Provider secureKeyStorageProvider,
      dagger.internal.Provider groupRepositoryProvider) {
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.secureKeyStorageProvider = secureKeyStorageProvider;
    this.groupRepositoryProvider = groupRepositoryProvider;
  }

  public static ChatListViewModel_Factory create(
      dagger.internal.Provider chatRepositoryProvider,
      dagger.internal.Provider secureKeyStorageProvider,
      dagger.internal.Provider groupRepositoryProvider) {
    return new ChatListViewModel_Factory(chatRepositoryProvider, secureKeyStorageProvider, groupRepositoryProvider);
  }

  // Builds directly from ready instances with no providers, keeping the constructor's argument
  // order.
  public static ChatListViewModel newInstance(ChatRepository chatRepository,
      SecureKeyStorage secureKeyStorage, GroupRepositoryImpl groupRepository) {
    return new ChatListViewModel(chatRepository, secureKeyStorage, groupRepository);
  }
}
