package com.tortara.app.service;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = NetworkService.class
)
@GeneratedEntryPoint
@InstallIn(ServiceComponent.class)
public interface NetworkService_GeneratedInjector {
  /**
   * Called once from Hilt_NetworkService.inject to fill NetworkService's injected fields.
   */
  void injectNetworkService(NetworkService networkService);
}
