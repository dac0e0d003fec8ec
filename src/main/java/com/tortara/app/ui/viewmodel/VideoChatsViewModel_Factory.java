/*
 * Builds VideoChatsViewModel from a call repository and a user repository. create stores both
 * providers. Each get resolves them anew and passes them to newInstance, which runs the
 * constructor.
 */
package com.tortara.app.ui.viewmodel;

import com.tortara.app.domain.repository.CallRepository;
import com.tortara.app.domain.repository.UserRepository;

import dagger.internal.Provider;

public final class VideoChatsViewModel_Factory implements Provider<VideoChatsViewModel> {
  private final Provider<CallRepository> callRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  /**
   * Private; factories come only from create.
   */
  private VideoChatsViewModel_Factory(Provider<CallRepository> callRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.callRepositoryProvider = callRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public VideoChatsViewModel get() {
    // The call repository is resolved first, then the user repository, on every call; no instance
    // is cached.
    return newInstance(callRepositoryProvider.get(), userRepositoryProvider.get());
  }

  public static VideoChatsViewModel_Factory create(
      Provider<CallRepository> callRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new VideoChatsViewModel_Factory(callRepositoryProvider, userRepositoryProvider);
  }

  /**
   * Direct construction without providers, with arguments in constructor order.
   */
  public static VideoChatsViewModel newInstance(CallRepository callRepository,
      UserRepository userRepository) {
    return new VideoChatsViewModel(callRepository, userRepository);
  }
}
