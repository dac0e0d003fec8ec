/*
 * Creates OutgoingRequestsStore objects for dependency injection. get resolves the stored Context
 * provider and builds a fresh store through newInstance, which code that already has a Context can
 * call directly.
 */
package com.tortara.app.data;

import android.content.Context;

import dagger.internal.Provider;

public final class OutgoingRequestsStore_Factory implements Provider {
  private final Provider contextProvider;

  private OutgoingRequestsStore_Factory(Provider contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public OutgoingRequestsStore get() {
    return newInstance((Context) contextProvider.get());
  }

  public static OutgoingRequestsStore_Factory create(Provider contextProvider) {
    return new OutgoingRequestsStore_Factory(contextProvider);
  }

  public static OutgoingRequestsStore newInstance(Context context) {
    return new OutgoingRequestsStore(context);
  }
}
