package com.tortara.app.ui.viewmodel;

import inject.DependencyProvider;

import com.tortara.app.domain.repository.UserRepository;

/**
 * Every get call builds a new BlockedUsersViewModel from its single provider.
 */
public final class BlockedUsersViewModel_Factory implements DependencyProvider {
  private final DependencyProvider userRepositoryProvider;

  private BlockedUsersViewModel_Factory(DependencyProvider userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public BlockedUsersViewModel get() {
    // The cast is unchecked. A provider bound to another type throws ClassCastException here.
    return newInstance((UserRepository) userRepositoryProvider.get());
  }

  public static BlockedUsersViewModel_Factory create(
      DependencyProvider userRepositoryProvider) {
    return new BlockedUsersViewModel_Factory(userRepositoryProvider);
  }

  public static BlockedUsersViewModel newInstance(UserRepository userRepository) {
    return new BlockedUsersViewModel(userRepository);
  }
}
