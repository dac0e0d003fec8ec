package com.tortara.app.data;

import android.content.Context;

import c4.c_2;

public final class OutgoingRequestsStore_Factory implements c_2 {
  private final c_2 contextProvider;

  private OutgoingRequestsStore_Factory(c_2 contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public OutgoingRequestsStore get() {
    // Builds a new OutgoingRequestsStore per call; the provider value is cast unchecked, so a
    // non-Context value throws ClassCastException.
    return newInstance((Context) contextProvider.get());
  }

  public static OutgoingRequestsStore_Factory create(c_2 contextProvider) {
    return new OutgoingRequestsStore_Factory(contextProvider);
  }

  public static OutgoingRequestsStore newInstance(Context context) {
    return new OutgoingRequestsStore(context);
  }
}
