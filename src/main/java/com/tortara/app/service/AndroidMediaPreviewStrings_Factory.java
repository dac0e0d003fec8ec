/*
 * Supplies AndroidMediaPreviewStrings objects through Dagger's Provider contract. The factory
 * keeps the Context provider passed to create, and every get resolves that provider and constructs
 * a new instance through newInstance.
 */
package com.tortara.app.service;

import android.content.Context;

import dagger.internal.Provider;

public final class AndroidMediaPreviewStrings_Factory implements Provider {
    private final Provider contextProvider;

    @Override
  public AndroidMediaPreviewStrings get() {
        // The raw Provider returns Object, so this cast throws ClassCastException if the bound
        // value is not a Context.
        return newInstance((Context) contextProvider.get());
  }

  private AndroidMediaPreviewStrings_Factory(Provider contextProvider) {
        this.contextProvider = contextProvider;
  }

  public static AndroidMediaPreviewStrings_Factory create(Provider contextProvider) {
        return new AndroidMediaPreviewStrings_Factory(contextProvider);
  }

  public static AndroidMediaPreviewStrings newInstance(Context context) {
        return new AndroidMediaPreviewStrings(context);
  }
}
