/*
 * Builds ConferenceCallViewModel for Dagger. create keeps a group repository provider and a
 * ConferenceManager provider, and get pulls one value from each and passes both to newInstance.
 */
package com.tortara.app.ui.viewmodel;

import app.webrtc.ConferenceManager;

import com.tortara.app.data.repository.GroupRepositoryImpl;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ConferenceCallViewModel_Factory implements dagger.internal.Provider {
  private final dagger.internal.Provider groupRepositoryProvider;

  // Supplies the ConferenceManager that is passed as the conference argument.
  private final dagger.internal.Provider conferenceProvider;

  @Override
  public ConferenceCallViewModel get() {
    // The providers are asked anew on each call, so every get yields a fresh view model; a wrongly
    // typed value raises ClassCastException.
    return newInstance((GroupRepositoryImpl) groupRepositoryProvider.get(), (ConferenceManager) conferenceProvider.get());
  }

  private ConferenceCallViewModel_Factory(
      dagger.internal.Provider groupRepositoryProvider,
      dagger.internal.Provider conferenceProvider) {
    this.groupRepositoryProvider = groupRepositoryProvider;
    this.conferenceProvider = conferenceProvider;
  }

  public static ConferenceCallViewModel_Factory create(
      dagger.internal.Provider groupRepositoryProvider,
      dagger.internal.Provider conferenceProvider) {
    return new ConferenceCallViewModel_Factory(groupRepositoryProvider, conferenceProvider);
  }

  public static ConferenceCallViewModel newInstance(GroupRepositoryImpl groupRepository,
      ConferenceManager conference) {
    return new ConferenceCallViewModel(groupRepository, conference);
  }
}
