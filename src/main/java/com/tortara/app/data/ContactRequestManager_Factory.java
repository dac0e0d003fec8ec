/*
 * Wires ContactRequestManager for dependency injection from eight raw providers. create stores
 * them, and each get reads every provider once, casts the results to their declared types and
 * passes them by position to newInstance, which calls the constructor. get never caches, so
 * repeated calls build separate managers; whether those managers share dependencies depends on the
 * providers passed in.
 */
package com.tortara.app.data;

import dagger.internal.Provider;

import com.tortara.app.crypto.SecureKeyStorage;
import com.tortara.app.data.remote.api.UserApi;
import com.tortara.app.data.remote.websocket.WebSocketClient;
import com.tortara.app.domain.repository.ChatRepository;
import com.tortara.app.domain.repository.ContactRepository;
import com.tortara.app.domain.repository.MessageRepository;
import com.tortara.app.service.NotificationHelper;

public final class ContactRequestManager_Factory implements Provider {
  private final Provider webSocketClientProvider;

  private final Provider userApiProvider;

  private final Provider notificationHelperProvider;

  /**
   * Supplies the OutgoingRequestsStore; the field name differs from the type it is cast to in get.
   */
  private final Provider outgoingRequestsProvider;

  private final Provider contactRepositoryProvider;

  private final Provider chatRepositoryProvider;

  private final Provider secureKeyStorageProvider;

  private final Provider messageRepositoryProvider;

  private ContactRequestManager_Factory(Provider webSocketClientProvider,
      Provider userApiProvider, Provider notificationHelperProvider,
      Provider outgoingRequestsProvider, Provider contactRepositoryProvider,
      Provider chatRepositoryProvider, Provider secureKeyStorageProvider,
      Provider messageRepositoryProvider) {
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
    // The casts are unchecked at compile time because Provider is raw, so a provider wired to the
    // wrong type shows up here as a ClassCastException. The argument order mirrors newInstance and
    // the constructor.
    return newInstance((WebSocketClient) webSocketClientProvider.get(), (UserApi) userApiProvider.get(), (NotificationHelper) notificationHelperProvider.get(), (OutgoingRequestsStore) outgoingRequestsProvider.get(), (ContactRepository) contactRepositoryProvider.get(), (ChatRepository) chatRepositoryProvider.get(), (SecureKeyStorage) secureKeyStorageProvider.get(), (MessageRepository) messageRepositoryProvider.get());
  }

  public static ContactRequestManager_Factory create(Provider webSocketClientProvider,
      Provider userApiProvider, Provider notificationHelperProvider,
      Provider outgoingRequestsProvider, Provider contactRepositoryProvider,
      Provider chatRepositoryProvider, Provider secureKeyStorageProvider,
      Provider messageRepositoryProvider) {
    // The order of the eight providers must match the constructor's order. All of them are typed
    // only as Provider, so a swap compiles but fails at the casts in get.
    return new ContactRequestManager_Factory(webSocketClientProvider, userApiProvider, notificationHelperProvider, outgoingRequestsProvider, contactRepositoryProvider, chatRepositoryProvider, secureKeyStorageProvider, messageRepositoryProvider);
  }

  public static ContactRequestManager newInstance(WebSocketClient webSocketClient, UserApi userApi,
      NotificationHelper notificationHelper, OutgoingRequestsStore outgoingRequestsStore,
      ContactRepository contactRepository, ChatRepository chatRepository,
      SecureKeyStorage secureKeyStorage, MessageRepository messageRepository) {
    // A plain constructor call with no provider involved, usable where the dependencies are
    // already at hand.
    return new ContactRequestManager(webSocketClient, userApi, notificationHelper, outgoingRequestsStore, contactRepository, chatRepository, secureKeyStorage, messageRepository);
  }
}
