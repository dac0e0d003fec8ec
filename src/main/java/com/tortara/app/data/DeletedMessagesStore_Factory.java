/*
 * Produces DeletedMessagesStore instances for dependency injection. Each get resolves the held
 * Context provider and passes the result to newInstance, which runs the constructor, so repeated
 * gets give distinct stores.
 */
package com.tortara.app.data;

import android.content.Context;

import dagger.internal.Provider;

public final class DeletedMessagesStore_Factory implements Provider {
  private final Provider contextProvider;

  private DeletedMessagesStore_Factory(Provider contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DeletedMessagesStore get() {
    return newInstance((Context) contextProvider.get());
  }

  public static DeletedMessagesStore_Factory create(Provider contextProvider) {
    return new DeletedMessagesStore_Factory(contextProvider);
  }

  public static DeletedMessagesStore newInstance(Context context) {
    return new DeletedMessagesStore(context);
  }
}
