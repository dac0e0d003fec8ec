/*
 * Application base class that owns the app-wide Dagger component and fills in TypexApplication's
 * fields during onCreate. ApplicationComponentManager calls the supplier the first time a
 * component is needed and then keeps that single instance, built with this application as its
 * context. onCreate takes each dependency from the component's providers and stores it on
 * TypexApplication before super.onCreate() runs.
 */
package com.tortara.app;

import app.federation.FederationRepository;
import app.federation.HomeServer;

import app.tor.TorManager;

import app.lifecycle.AppLifecycleObserver;

import android.app.Application;

import com.tortara.app.crypto.SecureKeyStorage;
import com.tortara.app.service.FcmTokenRegistrar;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class InjectableApplication extends Application implements GeneratedComponentManagerHolder {
  /**
   * The manager is created when the field initializer runs, but the component itself is built only
   * when the manager first calls get().
   */
  public final ApplicationComponentManager componentManager =
      new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
          return new ApplicationComponentImpl(new ApplicationContextModule(InjectableApplication.this));
        }
      });

  @Override
  public final GeneratedComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager.generatedComponent();
  }

  /**
   * Set to true before any provider is called, so a repeated onCreate call skips injection
   * entirely.
   */
  public boolean injected = false;

  @Override
  public void onCreate() {
    // Field injection runs only once, before super.onCreate()
    if (!injected) {
      injected = true;
      SingletonEntryPoint entryPoint = (SingletonEntryPoint) this.generatedComponent();
      // The explicit cast throws ClassCastException if the running application is not a
      // TypexApplication.
      TypexApplication application = (TypexApplication) UnsafeCasts.unsafeCast(this);
      // Casting to ApplicationComponentImpl exposes the provider fields that the assignments below
      // read.
      ApplicationComponentImpl component = (ApplicationComponentImpl) entryPoint;
      application.appLifecycleObserver = (AppLifecycleObserver) component.lifecycleObserverProvider.get();
      application.torManager = (TorManager) component.torManagerProvider.get();
      application.fcmTokenRegistrar = (FcmTokenRegistrar) component.fcmTokenRegistrarProvider.get();
      application.serverDirectory = (FederationRepository) component.callWrapperProvider.get();
      application.homeServer = (HomeServer) component.homeServerProvider.get();
      application.secureKeyStorage = (SecureKeyStorage) component.secureKeyStorageProvider.get();
    }
    super.onCreate();
  }
}
