/*
 * Builds AndroidMediaCachePurger instances for Dagger. The create method wraps a Context provider,
 * and each get call pulls a Context from it and hands it to newInstance. No instance is kept here,
 * so every get returns a new purger.
 */
package com.tortara.app.service;

import android.content.Context;

import dagger.internal.Provider;

public final class AndroidMediaCachePurger_Factory implements Provider {
    private final Provider contextProvider;

    @Override
  public AndroidMediaCachePurger get() {
        return newInstance((Context) contextProvider.get());
  }

  private AndroidMediaCachePurger_Factory(Provider contextProvider) {
        this.contextProvider = contextProvider;
  }

  public static AndroidMediaCachePurger_Factory create(Provider contextProvider) {
        return new AndroidMediaCachePurger_Factory(contextProvider);
  }

  public static AndroidMediaCachePurger newInstance(Context context) {
        return new AndroidMediaCachePurger(context);
  }
}
