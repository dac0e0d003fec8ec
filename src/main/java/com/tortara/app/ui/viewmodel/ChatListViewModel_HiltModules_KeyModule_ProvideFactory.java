/*
 * Wraps KeyModule.provide as a Dagger Provider of Boolean so the constant true can enter the key
 * set; every caller of create shares one instance.
 */
package com.tortara.app.ui.viewmodel;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ChatListViewModel_HiltModules_KeyModule_ProvideFactory implements dagger.internal.Provider {
  // Autoboxes the boolean from provide into a Boolean.
  @Override
  public Boolean get() {
    return provide();
  }

  public static ChatListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ChatListViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    static final ChatListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ChatListViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
