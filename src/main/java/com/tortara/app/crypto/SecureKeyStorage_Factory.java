/*
 * Supplies SecureKeyStorage for dependency injection. Each get fetches a Context from the held
 * provider and builds a new SecureKeyStorage through newInstance, which callers can also use
 * directly without any provider.
 */
package com.tortara.app.crypto;

import android.content.Context;

import dagger.internal.Provider;

public final class SecureKeyStorage_Factory implements Provider {
  private final Provider contextProvider;

  private SecureKeyStorage_Factory(Provider contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SecureKeyStorage get() {
    return newInstance((Context) contextProvider.get());
  }

  public static SecureKeyStorage_Factory create(Provider contextProvider) {
    return new SecureKeyStorage_Factory(contextProvider);
  }

  public static SecureKeyStorage newInstance(Context context) {
    return new SecureKeyStorage(context);
  }
}
