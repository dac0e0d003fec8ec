/*
 * Keeps the AppLockSetupViewModel class name as a string key, plus a field typed to that class.
 */
package com.tortara.app.ui.viewmodel;

public final class AppLockSetupViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AppLockSetupViewModel keepFieldType;

  public static String lazyClassKeyName = "com.tortara.app.ui.viewmodel.AppLockSetupViewModel";
}
