/*
 * Exposes one injection method on the singleton component; the receiver's base class casts the
 * application component to this type to fill CallActionReceiver's fields.
 */
package com.tortara.app.service;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Ties this entry point to CallActionReceiver and installs it in the application-wide singleton
 * component.
 */
@OriginatingElement(
    topLevelClass = CallActionReceiver.class
)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface CallActionReceiver_GeneratedInjector {
  /**
   * Called once from Hilt_CallActionReceiver.onReceive to fill CallActionReceiver's injected fields.
   */
  void injectCallActionReceiver(CallActionReceiver callActionReceiver);
}
