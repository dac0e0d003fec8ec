/*
 * Exposes the KeyModule's boolean key flag as a provider, reached through one shared instance.
 */
package com.tortara.app.ui.viewmodel;

import dagger.internal.Provider;

public final class AppLockSetupViewModel_HiltModules_KeyModule_ProvideFactory implements Provider {
  @Override
  public Boolean get() {
    // Autoboxes the primitive result to fit the Boolean return type.
    return provide();
  }

  public static AppLockSetupViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AppLockSetupViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder class: the instance is created when the holder is first loaded, on the first create
   * call.
   */
  public static final class InstanceHolder {
    static final AppLockSetupViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppLockSetupViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
