package com.tortara.app.ui.viewmodel;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;

@OriginatingElement(
    topLevelClass = AppLockSetupViewModel.class
)
public final class AppLockSetupViewModel_HiltModules {
  private AppLockSetupViewModel_HiltModules() {
  }

  /**
   * Registers AppLockSetupViewModel as a Hilt ViewModel key; the value is always true.
   */
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
