package com.tortara.app.ui.viewmodel;

import di.DependencyProvider;

import com.tortara.app.crypto.KeyRestoreManager;

/**
 * Builds a new KeyRestoreViewModel on every get(); this factory keeps no instance.
 */
public final class KeyRestoreViewModel_Factory implements DependencyProvider {
  private final DependencyProvider keyRestoreManagerProvider;

  private KeyRestoreViewModel_Factory(
      DependencyProvider keyRestoreManagerProvider) {
    this.keyRestoreManagerProvider = keyRestoreManagerProvider;
  }

  @Override
  public KeyRestoreViewModel get() {
    // The provider must return a KeyRestoreManager, or the cast throws ClassCastException.
    return newInstance((KeyRestoreManager) keyRestoreManagerProvider.get());
  }

  public static KeyRestoreViewModel_Factory create(
      DependencyProvider keyRestoreManagerProvider) {
    return new KeyRestoreViewModel_Factory(keyRestoreManagerProvider);
  }

  public static KeyRestoreViewModel newInstance(KeyRestoreManager keyRestoreManager) {
    return new KeyRestoreViewModel(keyRestoreManager);
  }
}
