/*
 * Supplies the view-model-level component's map from view model class names to providers, which
 * Hilt's view model factory reads when a view model is requested. Each of the 24 public provider
 * fields is paired with exactly one key. Every key comes from that view model's lazy key class,
 * except the license view model's key, which is written out as a literal class name. No assisted
 * view models are registered here, so the assisted map is always empty.
 */
package com.tortara.app;

import com.tortara.app.ui.viewmodel.AppLockSetupViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.tortara.app.ui.viewmodel.AppLockViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.tortara.app.ui.viewmodel.AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.tortara.app.ui.viewmodel.BiometricViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.tortara.app.ui.viewmodel.BlockedUsersViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.tortara.app.ui.viewmodel.CallViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.tortara.app.ui.viewmodel.CallsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.tortara.app.ui.viewmodel.ChatListViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.tortara.app.ui.viewmodel.ChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.tortara.app.ui.viewmodel.ConferenceCallViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.tortara.app.ui.viewmodel.ConferenceGateViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.tortara.app.ui.viewmodel.ContactRequestViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.tortara.app.ui.viewmodel.CreateGroupViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.tortara.app.ui.viewmodel.EditProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.tortara.app.ui.viewmodel.GroupInfoViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.tortara.app.ui.viewmodel.GroupJoinRequestViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.tortara.app.ui.viewmodel.HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.tortara.app.ui.viewmodel.KeyRestoreViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.tortara.app.ui.viewmodel.MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.tortara.app.ui.viewmodel.NewChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.tortara.app.ui.viewmodel.SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.tortara.app.ui.viewmodel.VerifyIdentityViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.tortara.app.ui.viewmodel.VideoChatsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;

import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Provider;

import java.util.Collections;
import java.util.Map;

public final class HiltViewModelComponent extends ViewModelComponentEntry {
  /**
   * Raw Provider fields that are public and are not assigned anywhere in this class.
   * getHiltViewModelMap reads whatever each field holds at the moment it is called.
   */
  public Provider appLockSetupViewModelProvider;
  public Provider appLockViewModelProvider;
  public Provider authViewModelProvider;
  public Provider biometricViewModelProvider;
  public Provider blockedUsersViewModelProvider;
  public Provider callViewModelProvider;
  public Provider callsViewModelProvider;
  public Provider chatListViewModelProvider;
  public Provider chatViewModelProvider;
  public Provider conferenceCallViewModelProvider;
  public Provider conferenceGateViewModelProvider;
  public Provider contactRequestViewModelProvider;
  public Provider createGroupViewModelProvider;
  public Provider editProfileViewModelProvider;
  public Provider groupInfoViewModelProvider;
  public Provider groupJoinRequestViewModelProvider;
  public Provider homeViewModelProvider;
  public Provider keyRestoreViewModelProvider;
  /**
   * Unlike every other field, its key in getHiltViewModelMap is a literal string rather than a
   * lazy key constant.
   */
  public Provider licenseViewModelProvider;
  public Provider mainViewModelProvider;
  public Provider newChatViewModelProvider;
  public Provider settingsViewModelProvider;
  public Provider verifyIdentityViewModelProvider;
  public Provider videoChatsViewModelProvider;

  /**
   * Collections.emptyMap() is immutable, so any attempt to add to the returned map throws
   * UnsupportedOperationException.
   */
  @Override
  public Map getHiltViewModelAssistedMap() {
    return Collections.emptyMap();
  }

  /**
   * Pairs each key with its provider field in a fixed order. For example, a request for
   * ChatViewModel is matched by its class name to chatViewModelProvider, whose get() then yields
   * that view model.
   */
  @Override
  public Map getHiltViewModelMap() {
    // A fresh map is built on every call, so a provider assigned later shows up on the next call.
    // One entry per provider field whose view model is in the build (see README).
    MapBuilder<String, Provider> map = MapBuilder.newMapBuilder(24);
    // Each lazyClassKeyName constant holds a view model's class name as a string. Keys can
    // therefore be built without touching the view model classes themselves.
    map.put(AppLockSetupViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, appLockSetupViewModelProvider);
    map.put(AppLockViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, appLockViewModelProvider);
    map.put(AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, authViewModelProvider);
    map.put(BiometricViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, biometricViewModelProvider);
    map.put(BlockedUsersViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, blockedUsersViewModelProvider);
    map.put(CallViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, callViewModelProvider);
    map.put(CallsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, callsViewModelProvider);
    map.put(ChatListViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, chatListViewModelProvider);
    map.put(ChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, chatViewModelProvider);
    map.put(ConferenceCallViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, conferenceCallViewModelProvider);
    map.put(ConferenceGateViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, conferenceGateViewModelProvider);
    map.put(ContactRequestViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, contactRequestViewModelProvider);
    map.put(CreateGroupViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, createGroupViewModelProvider);
    map.put(EditProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, editProfileViewModelProvider);
    map.put(GroupInfoViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, groupInfoViewModelProvider);
    map.put(GroupJoinRequestViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, groupJoinRequestViewModelProvider);
    map.put(HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, homeViewModelProvider);
    map.put(KeyRestoreViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, keyRestoreViewModelProvider);
    // Lookups are matched by class name, so this literal must exactly equal LicenseViewModel's
    // fully qualified name. If it does not, that view model's provider is never found.
    map.put("com.tortara.app.ui.screens.license.LicenseViewModel", licenseViewModelProvider);
    map.put(MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, mainViewModelProvider);
    map.put(NewChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, newChatViewModelProvider);
    map.put(SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, settingsViewModelProvider);
    map.put(VerifyIdentityViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, verifyIdentityViewModelProvider);
    map.put(VideoChatsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, videoChatsViewModelProvider);
    // build() gives a read-only map; LazyClassKeyMap looks the classes up by name.
    return LazyClassKeyMap.of(map.build());
  }
}
