/*
 * Supplies VerifyIdentityViewModel's key-set marker, the true from
 * VerifyIdentityViewModel_HiltModules.KeyModule.provide, through one shared factory.
 */
package com.tortara.app.ui.viewmodel;

import dagger.internal.Provider;

public final class VerifyIdentityViewModel_HiltModules_KeyModule_ProvideFactory implements Provider<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the primitive true into a Boolean per call.
    return provide();
  }

  public static VerifyIdentityViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return VerifyIdentityViewModel_HiltModules_KeyModule_ProvideFactory.InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VerifyIdentityViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder class: INSTANCE is created once, when create first loads this class.
   */
  public static final class InstanceHolder {
    static final VerifyIdentityViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VerifyIdentityViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
