/*
 * Registers ConferenceGateViewModel with Hilt in two modules. BindsModule, in ViewModelComponent,
 * maps its class key to an injected instance, and KeyModule, in ActivityRetainedComponent, adds
 * that key for Hilt's view model factory.
 */
package com.tortara.app.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;

/**
 * Names ConferenceGateViewModel as the class that both nested modules belong to.
 */
@OriginatingElement(
    topLevelClass = ConferenceGateViewModel.class
)
public final class ConferenceGateViewModel_HiltModules {
  private ConferenceGateViewModel_HiltModules() {
  }

  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @HiltViewModelMap
    public abstract ViewModel binds(ConferenceGateViewModel vm);
  }

  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Returns a constant true, the value recorded for this view model's key.
     */
    @HiltViewModelMap.KeySet
    public static boolean provide() {

      return true;
    }
  }
}
