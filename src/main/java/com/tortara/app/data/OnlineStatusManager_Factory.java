package com.tortara.app.data;

import c4.c_2;

import com.tortara.app.data.local.dao.UserDao;
import com.tortara.app.data.remote.websocket.WebSocketClient;
import com.tortara.app.domain.repository.UserRepository;

public final class OnlineStatusManager_Factory implements c_2 {
  private final c_2 webSocketClientProvider;

  private final c_2 userDaoProvider;

  private final c_2 userRepositoryProvider;

  private OnlineStatusManager_Factory(c_2 webSocketClientProvider,
      c_2 userDaoProvider, c_2 userRepositoryProvider) {
    this.webSocketClientProvider = webSocketClientProvider;
    this.userDaoProvider = userDaoProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public OnlineStatusManager get() {
    // Reads the three providers in order on every call and builds a new manager each time; a
    // provider yielding the wrong type fails the cast with ClassCastException.
    return newInstance((WebSocketClient) webSocketClientProvider.get(), (UserDao) userDaoProvider.get(), (UserRepository) userRepositoryProvider.get());
  }

  /**
   * All parameters share one type, so a swap compiles; keep the constructor's order.
   */
  public static OnlineStatusManager_Factory create(c_2 webSocketClientProvider,
      c_2 userDaoProvider, c_2 userRepositoryProvider) {
    return new OnlineStatusManager_Factory(webSocketClientProvider, userDaoProvider, userRepositoryProvider);
  }

  public static OnlineStatusManager newInstance(WebSocketClient webSocketClient, UserDao userDao,
      UserRepository userRepository) {
    return new OnlineStatusManager(webSocketClient, userDao, userRepository);
  }
}
