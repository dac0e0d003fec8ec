package com.tortara.app.ui.viewmodel;

import com.tortara.app.domain.repository.CallRepository;
import com.tortara.app.domain.repository.ChatRepository;
import com.tortara.app.domain.repository.MessageRepository;
import com.tortara.app.service.FcmTokenRegistrar;

import di.DependencyProvider;

/**
 * Builds a new MainViewModel on every get(). The four dependencies are read from their providers
 * at that moment, not when the factory is created.
 */
public final class MainViewModel_Factory implements DependencyProvider<MainViewModel> {
  private final DependencyProvider<ChatRepository> chatRepositoryProvider;

  private final DependencyProvider<MessageRepository> messageRepositoryProvider;

  private final DependencyProvider<CallRepository> callRepositoryProvider;

  private final DependencyProvider<FcmTokenRegistrar> fcmTokenRegistrarProvider;

  private MainViewModel_Factory(DependencyProvider<ChatRepository> chatRepositoryProvider,
      DependencyProvider<MessageRepository> messageRepositoryProvider,
      DependencyProvider<CallRepository> callRepositoryProvider,
      DependencyProvider<FcmTokenRegistrar> fcmTokenRegistrarProvider) {
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.messageRepositoryProvider = messageRepositoryProvider;
    this.callRepositoryProvider = callRepositoryProvider;
    this.fcmTokenRegistrarProvider = fcmTokenRegistrarProvider;
  }

  @Override
  public MainViewModel get() {
    // The order must match the MainViewModel constructor: chat, message and call repositories,
    // then FcmTokenRegistrar. Java evaluates the arguments left to right.
    return newInstance(chatRepositoryProvider.get(), messageRepositoryProvider.get(), callRepositoryProvider.get(), fcmTokenRegistrarProvider.get());
  }

  public static MainViewModel_Factory create(
      DependencyProvider<ChatRepository> chatRepositoryProvider,
      DependencyProvider<MessageRepository> messageRepositoryProvider,
      DependencyProvider<CallRepository> callRepositoryProvider,
      DependencyProvider<FcmTokenRegistrar> fcmTokenRegistrarProvider) {
    return new MainViewModel_Factory(chatRepositoryProvider, messageRepositoryProvider, callRepositoryProvider, fcmTokenRegistrarProvider);
  }

  /**
   * Builds the ViewModel from dependencies that are already resolved, without going through any
   * provider.
   */
  public static MainViewModel newInstance(ChatRepository chatRepository,
      MessageRepository messageRepository, CallRepository callRepository,
      FcmTokenRegistrar fcmTokenRegistrar) {
    return new MainViewModel(chatRepository, messageRepository, callRepository, fcmTokenRegistrar);
  }
}
