/*
 * Builds DeletedContactsStore for dependency injection. create keeps a Context provider, and every
 * get call resolves that provider and constructs a new store through newInstance, so get itself
 * never caches.
 */
package com.tortara.app.data;

import android.content.Context;

import dagger.internal.Provider;

public final class DeletedContactsStore_Factory implements Provider {
  private final Provider contextProvider;

  private DeletedContactsStore_Factory(Provider contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DeletedContactsStore get() {
    return newInstance((Context) contextProvider.get());
  }

  public static DeletedContactsStore_Factory create(Provider contextProvider) {
    return new DeletedContactsStore_Factory(contextProvider);
  }

  public static DeletedContactsStore newInstance(Context context) {
    return new DeletedContactsStore(context);
  }
}
