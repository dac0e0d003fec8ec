package com.tortara.app.service;

import android.app.Service;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_TorService extends Service implements GeneratedComponentManagerHolder {
    private volatile ServiceComponentManager componentManager;

    private final Object componentManagerLock = new Object();

    private boolean injected = false;

    @Override
  public final ServiceComponentManager componentManager() {
        // Double-checked locking. The field is volatile, so the unlocked read sees a fully built
        // manager.
        if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public ServiceComponentManager createComponentManager() {
        return new ServiceComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
        return componentManager().generatedComponent();
  }

  public void inject() {
        // The flag makes later calls do nothing, so fields are injected once.
        if (!injected) {
      injected = true;
      ((TorService_GeneratedInjector) (generatedComponent())).injectTorService(UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public void onCreate() {
        // Injecting before super.onCreate ensures fields are set before any lifecycle code runs.
        inject();
    super.onCreate();
  }
}
