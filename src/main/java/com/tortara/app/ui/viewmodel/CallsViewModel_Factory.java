package com.tortara.app.ui.viewmodel;

import inject.DependencyProvider;

import com.tortara.app.domain.repository.CallRepository;
import com.tortara.app.domain.repository.UserRepository;

/**
 * Every get call builds a new CallsViewModel from a call repository provider and a user repository
 * provider.
 */
public final class CallsViewModel_Factory implements DependencyProvider {
  private final DependencyProvider callRepositoryProvider;

  private final DependencyProvider userRepositoryProvider;

  private CallsViewModel_Factory(DependencyProvider callRepositoryProvider,
      DependencyProvider userRepositoryProvider) {
    this.callRepositoryProvider = callRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public CallsViewModel get() {
    // Both casts are unchecked. A provider bound to the wrong type throws ClassCastException here.
    return newInstance((CallRepository) callRepositoryProvider.get(), (UserRepository) userRepositoryProvider.get());
  }

  /**
   * Both parameters share one type, so passing them in reverse order compiles and fails only in
   * get.
   */
  public static CallsViewModel_Factory create(DependencyProvider callRepositoryProvider,
      DependencyProvider userRepositoryProvider) {
    return new CallsViewModel_Factory(callRepositoryProvider, userRepositoryProvider);
  }

  public static CallsViewModel newInstance(CallRepository callRepository,
      UserRepository userRepository) {
    return new CallsViewModel(callRepository, userRepository);
  }
}
