/*
 * Populates NetworkService's webSocketClient and messageRepository fields for Dagger. The create
 * method stores one provider per dependency. Each injectMembers call resolves the WebSocketClient
 * provider first, then the MessageRepository provider, and assigns each value through its static
 * inject method, which can also be called on its own.
 */
package com.tortara.app.service;

import dagger.MembersInjector;

import dagger.internal.Provider;

import com.tortara.app.data.remote.websocket.WebSocketClient;
import com.tortara.app.domain.repository.MessageRepository;

public final class NetworkService_MembersInjector implements MembersInjector {
    private final Provider webSocketClientProvider;

    private final Provider messageRepositoryProvider;

    @Override
  public void injectMembers(Object instance) {
        injectMembers((NetworkService) instance);
  }

  public void injectMembers(NetworkService instance) {
        // Both providers are asked again on each injectMembers call, so injecting twice may store
        // different objects when the providers are unscoped.
        injectWebSocketClient(instance, (WebSocketClient) webSocketClientProvider.get());
    injectMessageRepository(instance, (MessageRepository) messageRepositoryProvider.get());
  }

  private NetworkService_MembersInjector(Provider webSocketClientProvider,
      Provider messageRepositoryProvider) {
        this.webSocketClientProvider = webSocketClientProvider;
    this.messageRepositoryProvider = messageRepositoryProvider;}

  public static MembersInjector create(Provider webSocketClientProvider,
      Provider messageRepositoryProvider) {
        return new NetworkService_MembersInjector(webSocketClientProvider, messageRepositoryProvider);}

  public static void injectMessageRepository(NetworkService instance,
      MessageRepository messageRepository) {
        instance.messageRepository = messageRepository;
  }

  public static void injectWebSocketClient(NetworkService instance,
      WebSocketClient webSocketClient) {
        // This direct assignment requires webSocketClient to be a field of NetworkService that is
        // not private and is reachable from this package.
        instance.webSocketClient = webSocketClient;
  }
}
