/*
 * Creates the component that Hilt obtains view models from. build() refuses to run until both
 * setters have been called, then gives a new HiltViewModelComponent 24 providers indexed 0 to 23.
 * Each index selects one view model case in ViewModelSwitchingProvider, so an index here and a
 * case there must change together.
 */
package com.tortara.app;

import androidx.lifecycle.SavedStateHandle;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.internal.Preconditions;

import java.util.Objects;

/**
 * Collects the two per-ViewModel inputs, then build() wires a fresh HiltViewModelComponent.
 */
public final class ViewModelComponentBuilderImpl implements ViewModelComponentBuilder {
    public final ApplicationComponentImpl applicationComponent;

    public SavedStateHandle savedStateHandle;

    public ViewModelLifecycle viewModelLifecycle;

    /**
     * Keeps the application component, which every provider created in build() reads from.
     */
    public ViewModelComponentBuilderImpl(ApplicationComponentImpl applicationComponentParam,
            ActivityRetainedCImpl activityRetainedComponent) {
        this.applicationComponent = applicationComponentParam;
    }

    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
        // requireNonNull throws NullPointerException at the setter, before build() is ever
        // reached.
        this.savedStateHandle = Objects.requireNonNull(handle);
        return this;
    }

    @Override
    public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycleParam) {
        // Like the other setter, it returns this so the two calls can be chained in either order.
        this.viewModelLifecycle = Objects.requireNonNull(viewModelLifecycleParam);
        return this;
    }

    @Override
    public ViewModelComponent build() {
        // Fails with IllegalStateException if either setter was skipped, even though build() does
        // not forward the values.
        Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
        Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
        // Each build() call creates a new HiltViewModelComponent. Every provider is built from the
        // application component alone, and the stored handle and lifecycle are not passed on here.
        HiltViewModelComponent viewModelCImpl = new HiltViewModelComponent();
        ApplicationComponentImpl applicationComponent = this.applicationComponent;
        // These providers are not wrapped in DoubleCheck, so each get() constructs a new view
        // model. The index picks the class: for example, 8 on chatViewModelProvider reaches the
        // ChatViewModel case.
        viewModelCImpl.appLockSetupViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 0);
        viewModelCImpl.appLockViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 1);
        viewModelCImpl.authViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 2);
        viewModelCImpl.biometricViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 3);
        viewModelCImpl.blockedUsersViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 4);
        viewModelCImpl.callViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 5);
        viewModelCImpl.callsViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 6);
        viewModelCImpl.chatListViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 7);
        viewModelCImpl.chatViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 8);
        viewModelCImpl.conferenceCallViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 9);
        viewModelCImpl.conferenceGateViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 10);
        viewModelCImpl.contactRequestViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 11);
        viewModelCImpl.createGroupViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 12);
        viewModelCImpl.editProfileViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 13);
        viewModelCImpl.groupInfoViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 14);
        viewModelCImpl.groupJoinRequestViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 15);
        viewModelCImpl.homeViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 16);
        viewModelCImpl.keyRestoreViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 17);
        viewModelCImpl.licenseViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 18);
        viewModelCImpl.mainViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 19);
        viewModelCImpl.newChatViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 20);
        viewModelCImpl.settingsViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 21);
        viewModelCImpl.verifyIdentityViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 22);
        // 23 is the highest index ViewModelSwitchingProvider handles. A new view model needs a
        // field here and a matching case there, or its get() ends in AssertionError.
        viewModelCImpl.videoChatsViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 23);
        return viewModelCImpl;
    }
}
