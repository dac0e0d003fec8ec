package com.tortara.app.service;

import android.content.Context;

import provider.DependencyProvider;

public final class AndroidMediaPreviewStrings_Factory implements DependencyProvider {
    private final DependencyProvider contextProvider;

    @Override
  public AndroidMediaPreviewStrings get() {
        // The context is resolved anew on every get(), and each call returns a separate strings
        // object rather than a shared one.
        return newInstance((Context) contextProvider.get());
  }

  private AndroidMediaPreviewStrings_Factory(DependencyProvider contextProvider) {
        this.contextProvider = contextProvider;
  }

  public static AndroidMediaPreviewStrings_Factory create(DependencyProvider contextProvider) {
        return new AndroidMediaPreviewStrings_Factory(contextProvider);
  }

  public static AndroidMediaPreviewStrings newInstance(Context context) {
        return new AndroidMediaPreviewStrings(context);
  }
}
