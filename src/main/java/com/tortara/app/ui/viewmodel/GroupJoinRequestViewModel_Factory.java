package com.tortara.app.ui.viewmodel;

import di.DependencyProvider;

import com.tortara.app.data.repository.GroupRepositoryImpl;

/**
 * Builds a new GroupJoinRequestViewModel on every get(); this factory keeps no instance.
 */
public final class GroupJoinRequestViewModel_Factory implements DependencyProvider {
  private final DependencyProvider groupRepositoryProvider;

  private GroupJoinRequestViewModel_Factory(
      DependencyProvider groupRepositoryProvider) {
    this.groupRepositoryProvider = groupRepositoryProvider;
  }

  @Override
  public GroupJoinRequestViewModel get() {
    // The provider must return GroupRepositoryImpl itself, or the cast throws.
    return newInstance((GroupRepositoryImpl) groupRepositoryProvider.get());
  }

  public static GroupJoinRequestViewModel_Factory create(
      DependencyProvider groupRepositoryProvider) {
    return new GroupJoinRequestViewModel_Factory(groupRepositoryProvider);
  }

  public static GroupJoinRequestViewModel newInstance(GroupRepositoryImpl groupRepository) {
    return new GroupJoinRequestViewModel(groupRepository);
  }
}
