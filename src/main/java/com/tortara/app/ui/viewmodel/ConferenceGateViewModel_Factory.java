/*
 * Builds ConferenceGateViewModel for Dagger from one group repository provider: create stores it,
 * and get calls it and hands the cast result to newInstance.
 */
package com.tortara.app.ui.viewmodel;

import com.tortara.app.data.repository.GroupRepositoryImpl;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ConferenceGateViewModel_Factory implements dagger.internal.Provider {
  private final dagger.internal.Provider groupRepositoryProvider;

  // Each call makes a new view model from a fresh provider result; a value that is not a
  // GroupRepositoryImpl throws ClassCastException.
  @Override
  public ConferenceGateViewModel get() {
    return newInstance((GroupRepositoryImpl) groupRepositoryProvider.get());
  }

  private ConferenceGateViewModel_Factory(
      dagger.internal.Provider groupRepositoryProvider) {
    this.groupRepositoryProvider = groupRepositoryProvider;
  }

  public static ConferenceGateViewModel_Factory create(
      dagger.internal.Provider groupRepositoryProvider) {
    return new ConferenceGateViewModel_Factory(groupRepositoryProvider);
  }

  public static ConferenceGateViewModel newInstance(GroupRepositoryImpl groupRepository) {
    return new ConferenceGateViewModel(groupRepository);
  }
}
