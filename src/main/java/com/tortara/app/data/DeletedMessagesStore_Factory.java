package com.tortara.app.data;

import android.content.Context;

import c4.c_2;

public final class DeletedMessagesStore_Factory implements c_2 {
  private final c_2 contextProvider;

  private DeletedMessagesStore_Factory(c_2 contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DeletedMessagesStore get() {
    // Builds a new DeletedMessagesStore per call; the provider value is cast unchecked, so a
    // non-Context value throws ClassCastException.
    return newInstance((Context) contextProvider.get());
  }

  public static DeletedMessagesStore_Factory create(c_2 contextProvider) {
    return new DeletedMessagesStore_Factory(contextProvider);
  }

  public static DeletedMessagesStore newInstance(Context context) {
    return new DeletedMessagesStore(context);
  }
}
