/*
 * Entry point that Hilt installs in the service component. Hilt_CallService casts its generated
 * component to this interface and calls injectCallService to fill CallService's fields.
 */
package com.tortara.app.service;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = CallService.class
)
@GeneratedEntryPoint
@InstallIn(ServiceComponent.class)
public interface CallService_GeneratedInjector {
  void injectCallService(CallService callService);
}
