/*
 * Builds CallsViewModel instances from a call repository provider and a user repository provider;
 * create wraps them, and get resolves both on every call and passes them to newInstance, which
 * calls the constructor.
 */
package com.tortara.app.ui.viewmodel;

import dagger.internal.Provider;

import com.tortara.app.domain.repository.CallRepository;
import com.tortara.app.domain.repository.UserRepository;

public final class CallsViewModel_Factory implements Provider {
  private final Provider callRepositoryProvider;

  private final Provider userRepositoryProvider;

  private CallsViewModel_Factory(Provider callRepositoryProvider,
      Provider userRepositoryProvider) {
    this.callRepositoryProvider = callRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public CallsViewModel get() {
    // Call repository first, then user repository, matching the constructor's parameter order; a
    // new view model is returned each time.
    return newInstance((CallRepository) callRepositoryProvider.get(), (UserRepository) userRepositoryProvider.get());
  }

  public static CallsViewModel_Factory create(Provider callRepositoryProvider,
      Provider userRepositoryProvider) {
    return new CallsViewModel_Factory(callRepositoryProvider, userRepositoryProvider);
  }

  public static CallsViewModel newInstance(CallRepository callRepository,
      UserRepository userRepository) {
    return new CallsViewModel(callRepository, userRepository);
  }
}
