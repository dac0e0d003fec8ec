/*
 * Hands out KeyRestoreViewModel's key-set marker, the value of
 * KeyRestoreViewModel_HiltModules.KeyModule.provide, through one shared factory object.
 */
package com.tortara.app.ui.viewmodel;

import dagger.internal.Provider;

public final class KeyRestoreViewModel_HiltModules_KeyModule_ProvideFactory implements Provider<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the primitive from provide into a Boolean.
    return provide();
  }

  public static KeyRestoreViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return KeyRestoreViewModel_HiltModules_KeyModule_ProvideFactory.InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return KeyRestoreViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder: INSTANCE is built when create first touches this class, so all callers share it.
   */
  public static final class InstanceHolder {
    static final KeyRestoreViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new KeyRestoreViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
