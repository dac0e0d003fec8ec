/*
 * Registers CallsViewModel with Hilt through two modules: one binds the injected instance into the
 * view model map, and the other marks its key so Hilt's view model factory recognises the class.
 */
package com.tortara.app.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;

@OriginatingElement(
    topLevelClass = CallsViewModel.class
)
public final class CallsViewModel_HiltModules {
  private CallsViewModel_HiltModules() {
  }

  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * There is no body; Hilt reads the method as a binding from the injected CallsViewModel to
     * ViewModel, filed under its class key.
     */
    @HiltViewModelMap
    public abstract ViewModel binds(CallsViewModel vm);
  }

  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Returns a constant true, so every key this module contributes maps to true.
     */
    @HiltViewModelMap.KeySet
    public static boolean provide() {

      return true;
    }
  }
}
