/*
 * Fills CallActionReceiver's callRepository field for Dagger. The create method captures a
 * provider, and each injectMembers call resolves it and assigns the result through the static
 * injectCallRepository, which can also be called on its own.
 */
package com.tortara.app.service;

import dagger.MembersInjector;

import dagger.internal.Provider;

import com.tortara.app.domain.repository.CallRepository;

public final class CallActionReceiver_MembersInjector implements MembersInjector {
    private final Provider callRepositoryProvider;

    @Override
  public void injectMembers(Object instance) {
        // Bridges the untyped MembersInjector method to the typed overload, so any argument that
        // is not a CallActionReceiver fails the cast.
        injectMembers((CallActionReceiver) instance);
  }

  public void injectMembers(CallActionReceiver instance) {
        injectCallRepository(instance, (CallRepository) callRepositoryProvider.get());
  }

  private CallActionReceiver_MembersInjector(Provider callRepositoryProvider) {
        this.callRepositoryProvider = callRepositoryProvider;}

  public static MembersInjector create(Provider callRepositoryProvider) {
        return new CallActionReceiver_MembersInjector(callRepositoryProvider);}

  public static void injectCallRepository(CallActionReceiver instance,
      CallRepository callRepository) {
        // Writes the field directly, so callRepository cannot be private, and it stays unset until
        // injection runs.
        instance.callRepository = callRepository;
  }
}
