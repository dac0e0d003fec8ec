/*
 * Builds BlockedUsersViewModel instances from a single user repository provider, resolving it anew
 * on each get and passing it to newInstance, which calls the constructor.
 */
package com.tortara.app.ui.viewmodel;

import dagger.internal.Provider;

import com.tortara.app.domain.repository.UserRepository;

public final class BlockedUsersViewModel_Factory implements Provider {
  private final Provider userRepositoryProvider;

  private BlockedUsersViewModel_Factory(Provider userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public BlockedUsersViewModel get() {
    // Fails at the cast if the provider yields something other than a UserRepository.
    return newInstance((UserRepository) userRepositoryProvider.get());
  }

  public static BlockedUsersViewModel_Factory create(
      Provider userRepositoryProvider) {
    return new BlockedUsersViewModel_Factory(userRepositoryProvider);
  }

  public static BlockedUsersViewModel newInstance(UserRepository userRepository) {
    return new BlockedUsersViewModel(userRepository);
  }
}
