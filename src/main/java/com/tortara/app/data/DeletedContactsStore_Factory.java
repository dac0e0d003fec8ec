package com.tortara.app.data;

import android.content.Context;

import c4.c_2;

public final class DeletedContactsStore_Factory implements c_2 {
  private final c_2 contextProvider;

  private DeletedContactsStore_Factory(c_2 contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DeletedContactsStore get() {
    // Builds a new DeletedContactsStore per call; the provider value is cast unchecked, so a
    // non-Context value throws ClassCastException.
    return newInstance((Context) contextProvider.get());
  }

  public static DeletedContactsStore_Factory create(c_2 contextProvider) {
    return new DeletedContactsStore_Factory(contextProvider);
  }

  public static DeletedContactsStore newInstance(Context context) {
    return new DeletedContactsStore(context);
  }
}
