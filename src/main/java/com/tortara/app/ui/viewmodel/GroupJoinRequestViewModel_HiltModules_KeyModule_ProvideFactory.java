/*
 * Wraps KeyModule.provide() as a Provider so the key-set entry can be resolved like any other
 * binding. Every get() and provide() call returns true.
 */
package com.tortara.app.ui.viewmodel;

import dagger.internal.Provider;

public final class GroupJoinRequestViewModel_HiltModules_KeyModule_ProvideFactory implements Provider {
  @Override
  public Boolean get() {
    return provide();
  }

  public static GroupJoinRequestViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // One instance is enough because the class holds no state; the holder class delays creating it
    // until first use.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return GroupJoinRequestViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    static final GroupJoinRequestViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GroupJoinRequestViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {}
  }
}
