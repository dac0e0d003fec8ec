/*
 * Dagger factory for CallSoundManager. The create method keeps a Context provider, and each get
 * resolves it and constructs a new CallSoundManager through newInstance, which callers already
 * holding a Context can also use directly.
 */
package com.tortara.app.service;

import android.content.Context;

import dagger.internal.Provider;

public final class CallSoundManager_Factory implements Provider {
    private final Provider contextProvider;

    @Override
  public CallSoundManager get() {
        return newInstance((Context) contextProvider.get());
  }

  private CallSoundManager_Factory(Provider contextProvider) {
        this.contextProvider = contextProvider;
  }

  public static CallSoundManager_Factory create(Provider contextProvider) {
        return new CallSoundManager_Factory(contextProvider);
  }

  public static CallSoundManager newInstance(Context context) {
        return new CallSoundManager(context);
  }
}
