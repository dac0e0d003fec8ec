/*
 * Builds MainViewModel from four dependencies held as providers. create stores the providers, and
 * each get call asks every provider for a value in constructor order. get then passes those values
 * to newInstance, which calls the constructor directly. newInstance can also be called on its own
 * with ready instances.
 */
package com.tortara.app.ui.viewmodel;

import com.tortara.app.domain.repository.CallRepository;
import com.tortara.app.domain.repository.ChatRepository;
import com.tortara.app.domain.repository.MessageRepository;
import com.tortara.app.service.FcmTokenRegistrar;

import dagger.internal.Provider;

public final class MainViewModel_Factory implements Provider<MainViewModel> {
  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<MessageRepository> messageRepositoryProvider;

  private final Provider<CallRepository> callRepositoryProvider;

  private final Provider<FcmTokenRegistrar> fcmTokenRegistrarProvider;

  private MainViewModel_Factory(Provider<ChatRepository> chatRepositoryProvider,
      Provider<MessageRepository> messageRepositoryProvider,
      Provider<CallRepository> callRepositoryProvider,
      Provider<FcmTokenRegistrar> fcmTokenRegistrarProvider) {
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.messageRepositoryProvider = messageRepositoryProvider;
    this.callRepositoryProvider = callRepositoryProvider;
    this.fcmTokenRegistrarProvider = fcmTokenRegistrarProvider;
  }

  @Override
  public MainViewModel get() {
    // Providers are queried at each call, not at construction, so a provider whose value changes
    // yields a fresh view model wired to the new value.
    return newInstance(chatRepositoryProvider.get(), messageRepositoryProvider.get(), callRepositoryProvider.get(), fcmTokenRegistrarProvider.get());
  }

  /**
   * Stores the providers without calling them; no values are resolved until get.
   */
  public static MainViewModel_Factory create(
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<MessageRepository> messageRepositoryProvider,
      Provider<CallRepository> callRepositoryProvider,
      Provider<FcmTokenRegistrar> fcmTokenRegistrarProvider) {
    return new MainViewModel_Factory(chatRepositoryProvider, messageRepositoryProvider, callRepositoryProvider, fcmTokenRegistrarProvider);
  }

  /**
   * Skips providers entirely; any argument passed, including null, reaches the constructor
   * unchecked here.
   */
  public static MainViewModel newInstance(ChatRepository chatRepository,
      MessageRepository messageRepository, CallRepository callRepository,
      FcmTokenRegistrar fcmTokenRegistrar) {
    return new MainViewModel(chatRepository, messageRepository, callRepository, fcmTokenRegistrar);
  }
}
