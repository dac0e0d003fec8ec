/*
 * Abstract application-wide (singleton) Hilt component type with an empty body. By implementing
 * these interfaces, the component serves as SingletonEntryPoint, as the injector for
 * CallActionReceiver, and as TypexMessagingService.Deps. It also acts as the entry point for
 * building activity-retained and service components.
 */
package com.tortara.app;

import com.tortara.app.service.CallActionReceiver_GeneratedInjector;
import com.tortara.app.service.TypexMessagingService;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

public abstract class SingletonComponentEntry implements SingletonEntryPoint, CallActionReceiver_GeneratedInjector, TypexMessagingService.Deps, FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent { }
