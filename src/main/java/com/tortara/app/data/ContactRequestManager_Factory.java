package com.tortara.app.data;

import c4.c_2;

import com.tortara.app.crypto.SecureKeyStorage;
import com.tortara.app.data.remote.api.UserApi;
import com.tortara.app.data.remote.websocket.WebSocketClient;
import com.tortara.app.domain.repository.ChatRepository;
import com.tortara.app.domain.repository.ContactRepository;
import com.tortara.app.domain.repository.MessageRepository;
import com.tortara.app.service.NotificationHelper;

public final class ContactRequestManager_Factory implements c_2 {
  private final c_2 webSocketClientProvider;

  private final c_2 userApiProvider;

  private final c_2 notificationHelperProvider;

  private final c_2 outgoingRequestsProvider;

  private final c_2 contactRepositoryProvider;

  private final c_2 chatRepositoryProvider;

  private final c_2 secureKeyStorageProvider;

  private final c_2 messageRepositoryProvider;

  /**
   * Providers are stored as given, with no null checks; a null provider only fails later, when
   * get() calls it.
   */
  private ContactRequestManager_Factory(c_2 webSocketClientProvider,
      c_2 userApiProvider, c_2 notificationHelperProvider,
      c_2 outgoingRequestsProvider, c_2 contactRepositoryProvider,
      c_2 chatRepositoryProvider, c_2 secureKeyStorageProvider,
      c_2 messageRepositoryProvider) {
    this.webSocketClientProvider = webSocketClientProvider;
    this.userApiProvider = userApiProvider;
    this.notificationHelperProvider = notificationHelperProvider;
    this.outgoingRequestsProvider = outgoingRequestsProvider;
    this.contactRepositoryProvider = contactRepositoryProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.secureKeyStorageProvider = secureKeyStorageProvider;
    this.messageRepositoryProvider = messageRepositoryProvider;
  }

  @Override
  public ContactRequestManager get() {
    // All eight providers are read on each call in constructor order, and each result is cast
    // unchecked; a provider yielding the wrong type throws ClassCastException before the manager
    // is built.
    return newInstance((WebSocketClient) webSocketClientProvider.get(), (UserApi) userApiProvider.get(), (NotificationHelper) notificationHelperProvider.get(), (OutgoingRequestsStore) outgoingRequestsProvider.get(), (ContactRepository) contactRepositoryProvider.get(), (ChatRepository) chatRepositoryProvider.get(), (SecureKeyStorage) secureKeyStorageProvider.get(), (MessageRepository) messageRepositoryProvider.get());
  }

  /**
   * Arguments are positional and all share one declared type, so swapping two still compiles and
   * only shows up as a ClassCastException in get(); keep this order matching newInstance.
   */
  public static ContactRequestManager_Factory create(c_2 webSocketClientProvider,
      c_2 userApiProvider, c_2 notificationHelperProvider,
      c_2 outgoingRequestsProvider, c_2 contactRepositoryProvider,
      c_2 chatRepositoryProvider, c_2 secureKeyStorageProvider,
      c_2 messageRepositoryProvider) {
    return new ContactRequestManager_Factory(webSocketClientProvider, userApiProvider, notificationHelperProvider, outgoingRequestsProvider, contactRepositoryProvider, chatRepositoryProvider, secureKeyStorageProvider, messageRepositoryProvider);
  }

  /**
   * Builds the manager directly from ready instances, without going through any provider.
   */
  public static ContactRequestManager newInstance(WebSocketClient webSocketClient, UserApi userApi,
      NotificationHelper notificationHelper, OutgoingRequestsStore outgoingRequestsStore,
      ContactRepository contactRepository, ChatRepository chatRepository,
      SecureKeyStorage secureKeyStorage, MessageRepository messageRepository) {
    return new ContactRequestManager(webSocketClient, userApi, notificationHelper, outgoingRequestsStore, contactRepository, chatRepository, secureKeyStorage, messageRepository);
  }
}
