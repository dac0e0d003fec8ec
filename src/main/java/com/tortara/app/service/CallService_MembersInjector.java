/*
 * Injects the callRepository field of CallService for Dagger. The provider given to create is
 * resolved on each injectMembers call, and the static injectCallRepository performs the actual
 * assignment.
 */
package com.tortara.app.service;

import dagger.MembersInjector;

import dagger.internal.Provider;

import com.tortara.app.domain.repository.CallRepository;

public final class CallService_MembersInjector implements MembersInjector {
    private final Provider callRepositoryProvider;

    @Override
  public void injectMembers(Object instance) {
        injectMembers((CallService) instance);
  }

  public void injectMembers(CallService instance) {
        injectCallRepository(instance, (CallRepository) callRepositoryProvider.get());
  }

  private CallService_MembersInjector(Provider callRepositoryProvider) {
        this.callRepositoryProvider = callRepositoryProvider;}

  public static MembersInjector create(Provider callRepositoryProvider) {
        return new CallService_MembersInjector(callRepositoryProvider);}

  public static void injectCallRepository(CallService instance, CallRepository callRepository) {
        // A plain field write with no null check, so a null from the provider is stored as is.
        instance.callRepository = callRepository;
  }
}
