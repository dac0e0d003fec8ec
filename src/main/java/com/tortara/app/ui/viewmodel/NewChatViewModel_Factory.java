/*
 * Builds NewChatViewModel from six dependencies: user, chat and message repositories, the user
 * API, an outgoing-requests store and a concrete group repository class. create only keeps the
 * providers. get resolves each one on every call and hands the values to newInstance, which calls
 * the constructor. The six arguments must match the constructor's order; each has its own type, so
 * a mismatch fails to compile rather than miswiring.
 */
package com.tortara.app.ui.viewmodel;

import com.tortara.app.data.OutgoingRequestsStore;
import com.tortara.app.data.remote.api.UserApi;
import com.tortara.app.data.repository.GroupRepositoryImpl;
import com.tortara.app.domain.repository.ChatRepository;
import com.tortara.app.domain.repository.MessageRepository;
import com.tortara.app.domain.repository.UserRepository;

import dagger.internal.Provider;

public final class NewChatViewModel_Factory implements Provider<NewChatViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<UserApi> userApiProvider;

  private final Provider<OutgoingRequestsStore> outgoingRequestsProvider;

  private final Provider<GroupRepositoryImpl> groupRepositoryProvider;

  private final Provider<MessageRepository> messageRepositoryProvider;

  /**
   * Private so instances come only from create; the fields are final and set once.
   */
  private NewChatViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<UserApi> userApiProvider,
      Provider<OutgoingRequestsStore> outgoingRequestsProvider,
      Provider<GroupRepositoryImpl> groupRepositoryProvider,
      Provider<MessageRepository> messageRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.userApiProvider = userApiProvider;
    this.outgoingRequestsProvider = outgoingRequestsProvider;
    this.groupRepositoryProvider = groupRepositoryProvider;
    this.messageRepositoryProvider = messageRepositoryProvider;
  }

  @Override
  public NewChatViewModel get() {
    // Each call fetches all six values afresh from the providers, in declaration order, then
    // builds a new view model; nothing is cached here.
    return newInstance(userRepositoryProvider.get(), chatRepositoryProvider.get(), userApiProvider.get(), outgoingRequestsProvider.get(), groupRepositoryProvider.get(), messageRepositoryProvider.get());
  }

  /**
   * Wraps the providers without resolving them.
   */
  public static NewChatViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<UserApi> userApiProvider,
      Provider<OutgoingRequestsStore> outgoingRequestsProvider,
      Provider<GroupRepositoryImpl> groupRepositoryProvider,
      Provider<MessageRepository> messageRepositoryProvider) {
    return new NewChatViewModel_Factory(userRepositoryProvider, chatRepositoryProvider, userApiProvider, outgoingRequestsProvider, groupRepositoryProvider, messageRepositoryProvider);
  }

  /**
   * groupRepository is typed as the concrete GroupRepositoryImpl, so only that class or a subclass
   * can be passed.
   */
  public static NewChatViewModel newInstance(UserRepository userRepository,
      ChatRepository chatRepository, UserApi userApi, OutgoingRequestsStore outgoingRequestsStore,
      GroupRepositoryImpl groupRepository, MessageRepository messageRepository) {
    return new NewChatViewModel(userRepository, chatRepository, userApi, outgoingRequestsStore, groupRepository, messageRepository);
  }
}
