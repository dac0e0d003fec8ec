/*
 * Exposes CallViewModel's KeyModule flag, which is always true, as a provider through one shared
 * instance.
 */
package com.tortara.app.ui.viewmodel;

import dagger.internal.Provider;

public final class CallViewModel_HiltModules_KeyModule_ProvideFactory implements Provider {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CallViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CallViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder: the single instance is built the first time create reads it.
   */
  public static final class InstanceHolder {
    static final CallViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CallViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
