/*
 * Supplies OnlineStatusManager for dependency injection. create holds providers for the
 * WebSocketClient, UserDao and UserRepository, and get resolves all three in that order and casts
 * each. It then hands them to newInstance, which runs the constructor and returns a new manager on
 * each call.
 */
package com.tortara.app.data;

import dagger.internal.Provider;

import com.tortara.app.data.local.dao.UserDao;
import com.tortara.app.data.remote.websocket.WebSocketClient;
import com.tortara.app.domain.repository.UserRepository;

public final class OnlineStatusManager_Factory implements Provider {
  private final Provider webSocketClientProvider;

  private final Provider userDaoProvider;

  private final Provider userRepositoryProvider;

  private OnlineStatusManager_Factory(Provider webSocketClientProvider,
      Provider userDaoProvider, Provider userRepositoryProvider) {
    this.webSocketClientProvider = webSocketClientProvider;
    this.userDaoProvider = userDaoProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public OnlineStatusManager get() {
    // Provider is raw, so a wrongly wired dependency throws a ClassCastException here rather than
    // failing to compile.
    return newInstance((WebSocketClient) webSocketClientProvider.get(), (UserDao) userDaoProvider.get(), (UserRepository) userRepositoryProvider.get());
  }

  public static OnlineStatusManager_Factory create(Provider webSocketClientProvider,
      Provider userDaoProvider, Provider userRepositoryProvider) {
    // The argument order must match the constructor's: web socket client, then DAO, then
    // repository.
    return new OnlineStatusManager_Factory(webSocketClientProvider, userDaoProvider, userRepositoryProvider);
  }

  public static OnlineStatusManager newInstance(WebSocketClient webSocketClient, UserDao userDao,
      UserRepository userRepository) {
    return new OnlineStatusManager(webSocketClient, userDao, userRepository);
  }
}
