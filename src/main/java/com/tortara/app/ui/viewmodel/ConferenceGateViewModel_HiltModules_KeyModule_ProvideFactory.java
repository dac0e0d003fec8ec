/*
 * Exposes KeyModule.provide to Dagger as a Provider of Boolean, shared through one instance; get,
 * provide and the module all return the same constant true.
 */
package com.tortara.app.ui.viewmodel;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ConferenceGateViewModel_HiltModules_KeyModule_ProvideFactory implements dagger.internal.Provider {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ConferenceGateViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ConferenceGateViewModel_HiltModules.KeyModule.provide();
  }

  // The holder loads on the first create call, so INSTANCE is built once, lazily, under the JVM's
  // class-init lock.
  public static final class InstanceHolder {
    static final ConferenceGateViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ConferenceGateViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
