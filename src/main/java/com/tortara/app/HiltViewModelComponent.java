package com.tortara.app;

import B.M0_2;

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

import java.util.Collections;
import java.util.Map;

/**
 * Gives the view-model factory a map from view-model class name to provider. The map is built from
 * whatever each provider field holds at call time, so every field must be assigned before
 * getHiltViewModelMap runs.
 */
public final class HiltViewModelComponent extends ViewModelComponentEntry {
  /**
   * One provider per view model. A new field here needs a matching entry in getHiltViewModelMap,
   * or that view model cannot be found by name.
   */
  public ComponentProvider appLockSetupViewModelProvider;
  public ComponentProvider appLockViewModelProvider;
  public ComponentProvider authViewModelProvider;
  public ComponentProvider biometricViewModelProvider;
  public ComponentProvider blockedUsersViewModelProvider;
  public ComponentProvider callViewModelProvider;
  public ComponentProvider callsViewModelProvider;
  public ComponentProvider chatListViewModelProvider;
  public ComponentProvider chatViewModelProvider;
  public ComponentProvider conferenceCallViewModelProvider;
  public ComponentProvider conferenceGateViewModelProvider;
  public ComponentProvider contactRequestViewModelProvider;
  public ComponentProvider createGroupViewModelProvider;
  public ComponentProvider editProfileViewModelProvider;
  public ComponentProvider groupInfoViewModelProvider;
  public ComponentProvider groupJoinRequestViewModelProvider;
  public ComponentProvider homeViewModelProvider;
  public ComponentProvider keyRestoreViewModelProvider;
  public ComponentProvider licenseViewModelProvider;
  public ComponentProvider mainViewModelProvider;
  public ComponentProvider newChatViewModelProvider;
  public ComponentProvider settingsViewModelProvider;
  public ComponentProvider verifyIdentityViewModelProvider;
  public ComponentProvider videoChatsViewModelProvider;

  @Override
  public Map getHiltViewModelAssistedMap() {
    // No assisted view-model factories are registered here. Every call returns the same immutable
    // empty map.
    return Collections.emptyMap();
  }

  @Override
  public Map getHiltViewModelMap() {
    // A fresh map is built on every call, so a provider assigned later shows up on the next call.
    // Twenty-four entries follow, one per provider field.
    M0_2 map = new M0_2(3);
    map.f(AppLockSetupViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, appLockSetupViewModelProvider);
    map.f(AppLockViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, appLockViewModelProvider);
    map.f(AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, authViewModelProvider);
    map.f(BiometricViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, biometricViewModelProvider);
    map.f(BlockedUsersViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, blockedUsersViewModelProvider);
    map.f(CallViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, callViewModelProvider);
    map.f(CallsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, callsViewModelProvider);
    map.f(ChatListViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, chatListViewModelProvider);
    map.f(ChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, chatViewModelProvider);
    map.f(ConferenceCallViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, conferenceCallViewModelProvider);
    map.f(ConferenceGateViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, conferenceGateViewModelProvider);
    map.f(ContactRequestViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, contactRequestViewModelProvider);
    map.f(CreateGroupViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, createGroupViewModelProvider);
    map.f(EditProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, editProfileViewModelProvider);
    map.f(GroupInfoViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, groupInfoViewModelProvider);
    map.f(GroupJoinRequestViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, groupJoinRequestViewModelProvider);
    map.f(HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, homeViewModelProvider);
    map.f(KeyRestoreViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, keyRestoreViewModelProvider);
    // This key is a literal string, not a generated key constant. It must match the view model's
    // fully qualified class name by hand, and renaming or moving that class leaves this lookup
    // without a match.
    map.f("com.tortara.app.ui.screens.license.LicenseViewModel", licenseViewModelProvider);
    map.f(MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, mainViewModelProvider);
    map.f(NewChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, newChatViewModelProvider);
    map.f(SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, settingsViewModelProvider);
    map.f(VerifyIdentityViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, verifyIdentityViewModelProvider);
    map.f(VideoChatsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, videoChatsViewModelProvider);
    // With entries present, callers get a read-only view of map.a, and adding or removing through
    // it throws UnsupportedOperationException. An empty map.a yields the shared immutable empty
    // map instead.
    return new c4.b_2(map.a.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(map.a));
  }
}
