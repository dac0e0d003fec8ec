/*
 * Builds GroupJoinRequestViewModel from one provider. get() resolves a GroupRepositoryImpl, casts
 * it and passes it to newInstance(), which constructs a new view model each time.
 */
package com.tortara.app.ui.viewmodel;

import dagger.internal.Provider;

import com.tortara.app.data.repository.GroupRepositoryImpl;

public final class GroupJoinRequestViewModel_Factory implements Provider {
  private final Provider groupRepositoryProvider;

  private GroupJoinRequestViewModel_Factory(
      Provider groupRepositoryProvider) {
    this.groupRepositoryProvider = groupRepositoryProvider;
  }

  @Override
  public GroupJoinRequestViewModel get() {
    // The cast is required because the raw Provider returns Object; a provider of the wrong type
    // fails here.
    return newInstance((GroupRepositoryImpl) groupRepositoryProvider.get());
  }

  public static GroupJoinRequestViewModel_Factory create(
      Provider groupRepositoryProvider) {
    return new GroupJoinRequestViewModel_Factory(groupRepositoryProvider);
  }

  public static GroupJoinRequestViewModel newInstance(GroupRepositoryImpl groupRepository) {
    return new GroupJoinRequestViewModel(groupRepository);
  }
}
