/*
 * Abstract base of the view-model-level Hilt component that adds the entry point the view model
 * factory reads. HiltViewModelComponent extends it and fills in the maps.
 */
package com.tortara.app;

import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ViewModelComponentEntry implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent { }
