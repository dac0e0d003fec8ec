/*
 * Supplies KeyModule's constant true to Dagger as a Provider of Boolean; create hands out one
 * shared instance, and both get and provide end in KeyModule.provide.
 */
package com.tortara.app.ui.viewmodel;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CallsViewModel_HiltModules_KeyModule_ProvideFactory implements dagger.internal.Provider {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CallsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CallsViewModel_HiltModules.KeyModule.provide();
  }

  // INSTANCE is built when this holder is first loaded, which the JVM does once under its
  // class-init lock.
  public static final class InstanceHolder {
    static final CallsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CallsViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
