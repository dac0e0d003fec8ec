/*
 * Holds the application and activity-retained components and serves MainActivity's injection and
 * view-model lookups. injectMainActivity pulls the Tor manager and call repository from
 * application-level providers and passes each through a MainActivity setter. getViewModelKeys
 * builds a map of view-model class names flagged true, and getHiltInternalFactoryFactory pairs it
 * with a new view-model component builder; the Hilt factory uses that pair to decide which view
 * models it builds itself. Asking for a fragment or view component builder throws instead of
 * building one.
 */
package com.tortara.app;

import app.tor.TorManager;

import com.tortara.app.domain.repository.CallRepository;
import com.tortara.app.ui.MainActivity;
import com.tortara.app.ui.viewmodel.AppLockSetupViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.tortara.app.ui.viewmodel.AppLockViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.tortara.app.ui.viewmodel.AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.tortara.app.ui.viewmodel.BiometricViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.tortara.app.ui.viewmodel.BlockedUsersViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.tortara.app.ui.viewmodel.CallViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.tortara.app.ui.viewmodel.CallsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.tortara.app.ui.viewmodel.ChatListViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.tortara.app.ui.viewmodel.ChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.tortara.app.ui.viewmodel.ConferenceCallViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.tortara.app.ui.viewmodel.ConferenceGateViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.tortara.app.ui.viewmodel.ContactRequestViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.tortara.app.ui.viewmodel.CreateGroupViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.tortara.app.ui.viewmodel.EditProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.tortara.app.ui.viewmodel.GroupInfoViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.tortara.app.ui.viewmodel.GroupJoinRequestViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.tortara.app.ui.viewmodel.HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.tortara.app.ui.viewmodel.KeyRestoreViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.tortara.app.ui.viewmodel.MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.tortara.app.ui.viewmodel.NewChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.tortara.app.ui.viewmodel.SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.tortara.app.ui.viewmodel.VerifyIdentityViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.tortara.app.ui.viewmodel.VideoChatsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;

import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;

import java.util.Map;

/**
 * Activity component: injects MainActivity and names the view models Hilt builds, which
 * hiltViewModel() then gets from HiltViewModelComponent.
 */
public final class ActivityCImpl extends ActivityComponentEntry {
    /**
     * Source of the application-level providers read during injection.
     */
    public final ApplicationComponentImpl applicationComponent;

    /**
     * Passed on to every view-model component builder, so view models share this retained
     * component.
     */
    public final ActivityRetainedCImpl activityRetainedComponent;

    public ActivityCImpl(ApplicationComponentImpl applicationComponent, ActivityRetainedCImpl activityRetainedComponent) {
        this.applicationComponent = applicationComponent;
        this.activityRetainedComponent = activityRetainedComponent;
    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
        // Each get goes through the provider, so whether this is a shared instance is decided
        // where the provider is defined.
        mainActivity.setTorManager((TorManager) applicationComponent.torManagerProvider.get());
        mainActivity.setCallRepository((CallRepository) applicationComponent.callRepositoryProvider.get());
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
        // A new map is built on every call. Keys are class-name strings; LazyClassKeyMap finds a
        // Class by its name, so view-model classes need not be loaded to build it.
        // LicenseViewModel is listed by a literal name, so moving or renaming that class without
        // changing the string leaves it out of the map.
        return LazyClassKeyMap.of(MapBuilder.<String, Boolean>newMapBuilder(18)
                .put(AppLockSetupViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, true)
                .put(AppLockViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, true)
                .put(AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, true)
                .put(BiometricViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, true)
                .put(BlockedUsersViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, true)
                .put(CallViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, true)
                .put(CallsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, true)
                .put(ChatListViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, true)
                .put(ChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, true)
                .put(ConferenceCallViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, true)
                .put(ConferenceGateViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, true)
                .put(ContactRequestViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, true)
                .put(CreateGroupViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, true)
                .put(EditProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, true)
                .put(GroupInfoViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, true)
                .put(GroupJoinRequestViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, true)
                .put(HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, true)
                .put(KeyRestoreViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, true)
                .put("com.tortara.app.ui.screens.license.LicenseViewModel", true)
                .put(MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, true)
                .put(NewChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, true)
                .put(SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, true)
                .put(VerifyIdentityViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, true)
                .put(VideoChatsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, true)
                .build());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
        // A fresh builder per call, tied to the same application and retained components.
        return new ViewModelComponentBuilderImpl(applicationComponent, activityRetainedComponent);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // Each call builds a new key map and a new builder through the two methods above.
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), getViewModelComponentBuilder());
    }

    /**
     * Throws on any call, so nothing may request a fragment component.
     */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
        // No fragment here is a Hilt entry point.
        throw new UnsupportedOperationException("no Hilt fragment in this app");
    }

    /**
     * Throws on any call, so nothing may request a view component.
     */
    @Override
    public ViewComponentBuilder viewComponentBuilder() {
        // No view here is a Hilt entry point.
        throw new UnsupportedOperationException("no Hilt view in this app");
    }
}
