/*
 * Fully qualified name of SettingsViewModel, kept as the binds entry's string key.
 */
package com.tortara.app.ui.viewmodel;

public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.tortara.app.ui.viewmodel.SettingsViewModel";

  static SettingsViewModel keepFieldType;
}
