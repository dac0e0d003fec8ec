/*
 * Serves NewChatViewModel's key-set marker, the true from
 * NewChatViewModel_HiltModules.KeyModule.provide, from a single shared factory.
 */
package com.tortara.app.ui.viewmodel;

import dagger.internal.Provider;

public final class NewChatViewModel_HiltModules_KeyModule_ProvideFactory implements Provider<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive true into a Boolean on each call.
    return provide();
  }

  public static NewChatViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return NewChatViewModel_HiltModules_KeyModule_ProvideFactory.InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NewChatViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Loaded only when create first refers to it, so INSTANCE is made once, lazily.
   */
  public static final class InstanceHolder {
    static final NewChatViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NewChatViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
