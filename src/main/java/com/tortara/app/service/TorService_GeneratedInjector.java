package com.tortara.app.service;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = TorService.class
)
@GeneratedEntryPoint
@InstallIn(ServiceComponent.class)
public interface TorService_GeneratedInjector {
  /**
   * Called once from Hilt_TorService.inject to fill TorService's injected fields.
   */
  void injectTorService(TorService torService);
}
