/*
 * Injects CallActionReceiver's fields from the application component on the first broadcast, at
 * most once per receiver instance. It uses double-checked locking: a volatile flag for the fast
 * path and a lock so concurrent first calls inject only once.
 */
package com.tortara.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * A subclass that overrides onReceive must call this first, or its injected fields stay unset.
 */
public abstract class Hilt_CallActionReceiver extends BroadcastReceiver {
  /**
   * Volatile, so a thread skipping the lock sees a true set by another thread.
   */
  private volatile boolean injected = false;

  private final Object injectedLock = new Object();

  @Override
  public void onReceive(Context context, Intent intent) {
    // Injects once, from the application's component, before the subclass handles the intent.
    if (!injected) {
      // The second check inside the lock stops two threads that both saw false from injecting
      // twice.
      synchronized (injectedLock) {
        if (!injected) {
          ((CallActionReceiver_GeneratedInjector) BroadcastReceiverComponentManager.generatedComponent(context)).injectCallActionReceiver(UnsafeCasts.<CallActionReceiver>unsafeCast(this));
          // Set only after injection returns, so if injection throws the flag stays false and the
          // next broadcast retries.
          injected = true;
        }
      }
    }
  }
}
