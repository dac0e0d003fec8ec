/*
 * Dagger factory that builds NotificationHelper from two dependencies. The create method stores a
 * Context provider and an AppSettings provider, and get resolves both and passes them to
 * newInstance, producing a new helper on each call.
 */
package com.tortara.app.service;

import android.content.Context;

import dagger.internal.Provider;

import com.tortara.app.data.AppSettings;

public final class NotificationHelper_Factory implements Provider {
    private final Provider contextProvider;

    private final Provider appSettingsProvider;

    @Override
  public NotificationHelper get() {
        // Context is resolved before AppSettings because Java evaluates arguments from left to
        // right.
        return newInstance((Context) contextProvider.get(), (AppSettings) appSettingsProvider.get());
  }

  private NotificationHelper_Factory(Provider contextProvider,
      Provider appSettingsProvider) {
        this.contextProvider = contextProvider;
    this.appSettingsProvider = appSettingsProvider;
  }

  public static NotificationHelper_Factory create(Provider contextProvider,
      Provider appSettingsProvider) {
        return new NotificationHelper_Factory(contextProvider, appSettingsProvider);}

  public static NotificationHelper newInstance(Context context, AppSettings appSettings) {
        return new NotificationHelper(context, appSettings);}
}
