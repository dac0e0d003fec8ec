/*
 * Ties NewChatViewModel into Hilt's view-model map. KeyModule, in the activity-retained component,
 * marks the class as present in the key set. BindsModule, in the view-model component, exposes a
 * NewChatViewModel under the ViewModel type.
 */
package com.tortara.app.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;

@OriginatingElement(
    topLevelClass = NewChatViewModel.class
)
public final class NewChatViewModel_HiltModules {
  /**
   * Private and empty, so this holder is never instantiated.
   */
  private NewChatViewModel_HiltModules() {
  }

  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }

  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @HiltViewModelMap
    public abstract ViewModel binds(NewChatViewModel newChatViewModel);
  }
}
