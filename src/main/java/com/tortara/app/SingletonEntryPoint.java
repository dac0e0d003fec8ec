/*
 * Empty entry point installed in the singleton component for TypexApplication.
 * InjectableApplication casts the component to it before field injection.
 */
package com.tortara.app;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
@OriginatingElement(
    topLevelClass = TypexApplication.class
)
public interface SingletonEntryPoint {
}
