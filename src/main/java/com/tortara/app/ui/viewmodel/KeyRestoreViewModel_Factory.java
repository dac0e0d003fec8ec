/*
 * Produces KeyRestoreViewModel from a single KeyRestoreManager provider. get() resolves and casts
 * it, and newInstance() constructs a new view model on every call.
 */
package com.tortara.app.ui.viewmodel;

import dagger.internal.Provider;

import com.tortara.app.crypto.KeyRestoreManager;

public final class KeyRestoreViewModel_Factory implements Provider {
  private final Provider keyRestoreManagerProvider;

  private KeyRestoreViewModel_Factory(
      Provider keyRestoreManagerProvider) {
    this.keyRestoreManagerProvider = keyRestoreManagerProvider;
  }

  @Override
  public KeyRestoreViewModel get() {
    return newInstance((KeyRestoreManager) keyRestoreManagerProvider.get());
  }

  public static KeyRestoreViewModel_Factory create(
      Provider keyRestoreManagerProvider) {
    // Accepts any raw Provider; a type mismatch surfaces only when get() casts the result.
    return new KeyRestoreViewModel_Factory(keyRestoreManagerProvider);
  }

  public static KeyRestoreViewModel newInstance(KeyRestoreManager keyRestoreManager) {
    return new KeyRestoreViewModel(keyRestoreManager);
  }
}
