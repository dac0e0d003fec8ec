package com.tortara.app.ui.viewmodel;

import com.tortara.app.data.OutgoingRequestsStore;
import com.tortara.app.data.remote.api.UserApi;
import com.tortara.app.data.repository.GroupRepositoryImpl;
import com.tortara.app.domain.repository.ChatRepository;
import com.tortara.app.domain.repository.MessageRepository;
import com.tortara.app.domain.repository.UserRepository;

import di.DependencyProvider;

/**
 * Builds a new NewChatViewModel on every get(). It asks for the concrete GroupRepositoryImpl, so
 * that exact type has to be available as a provider.
 */
public final class NewChatViewModel_Factory implements DependencyProvider<NewChatViewModel> {
  private final DependencyProvider<UserRepository> userRepositoryProvider;

  private final DependencyProvider<ChatRepository> chatRepositoryProvider;

  private final DependencyProvider<UserApi> userApiProvider;

  private final DependencyProvider<OutgoingRequestsStore> outgoingRequestsProvider;

  private final DependencyProvider<GroupRepositoryImpl> groupRepositoryProvider;

  private final DependencyProvider<MessageRepository> messageRepositoryProvider;

  private NewChatViewModel_Factory(DependencyProvider<UserRepository> userRepositoryProvider,
      DependencyProvider<ChatRepository> chatRepositoryProvider,
      DependencyProvider<UserApi> userApiProvider,
      DependencyProvider<OutgoingRequestsStore> outgoingRequestsProvider,
      DependencyProvider<GroupRepositoryImpl> groupRepositoryProvider,
      DependencyProvider<MessageRepository> messageRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.userApiProvider = userApiProvider;
    this.outgoingRequestsProvider = outgoingRequestsProvider;
    this.groupRepositoryProvider = groupRepositoryProvider;
    this.messageRepositoryProvider = messageRepositoryProvider;
  }

  @Override
  public NewChatViewModel get() {
    // All six providers are resolved again on each call, left to right. The order must mirror the
    // NewChatViewModel constructor, and outgoingRequestsProvider supplies the
    // OutgoingRequestsStore argument.
    return newInstance(userRepositoryProvider.get(), chatRepositoryProvider.get(), userApiProvider.get(), outgoingRequestsProvider.get(), groupRepositoryProvider.get(), messageRepositoryProvider.get());
  }

  /**
   * The only way to get an instance, because the constructor is private. Each call returns a new
   * factory.
   */
  public static NewChatViewModel_Factory create(
      DependencyProvider<UserRepository> userRepositoryProvider,
      DependencyProvider<ChatRepository> chatRepositoryProvider,
      DependencyProvider<UserApi> userApiProvider,
      DependencyProvider<OutgoingRequestsStore> outgoingRequestsProvider,
      DependencyProvider<GroupRepositoryImpl> groupRepositoryProvider,
      DependencyProvider<MessageRepository> messageRepositoryProvider) {
    return new NewChatViewModel_Factory(userRepositoryProvider, chatRepositoryProvider, userApiProvider, outgoingRequestsProvider, groupRepositoryProvider, messageRepositoryProvider);
  }

  /**
   * Builds the ViewModel directly from dependencies that are already resolved, bypassing the
   * providers.
   */
  public static NewChatViewModel newInstance(UserRepository userRepository,
      ChatRepository chatRepository, UserApi userApi, OutgoingRequestsStore outgoingRequestsStore,
      GroupRepositoryImpl groupRepository, MessageRepository messageRepository) {
    return new NewChatViewModel(userRepository, chatRepository, userApi, outgoingRequestsStore, groupRepository, messageRepository);
  }
}
