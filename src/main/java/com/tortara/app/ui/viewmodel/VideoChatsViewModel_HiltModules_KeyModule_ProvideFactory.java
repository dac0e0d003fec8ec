/*
 * Serves VideoChatsViewModel's key-set marker, the true from
 * VideoChatsViewModel_HiltModules.KeyModule.provide, via one shared factory.
 */
package com.tortara.app.ui.viewmodel;

import dagger.internal.Provider;

public final class VideoChatsViewModel_HiltModules_KeyModule_ProvideFactory implements Provider<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive true into a Boolean on every call.
    return provide();
  }

  public static VideoChatsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return VideoChatsViewModel_HiltModules_KeyModule_ProvideFactory.InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VideoChatsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built once, when create first loads this holder class.
   */
  public static final class InstanceHolder {
    static final VideoChatsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VideoChatsViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
