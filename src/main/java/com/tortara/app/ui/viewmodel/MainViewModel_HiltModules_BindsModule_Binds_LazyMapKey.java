/*
 * Holds MainViewModel's fully qualified name as the string key of its binding.
 */
package com.tortara.app.ui.viewmodel;

public final class MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.tortara.app.ui.viewmodel.MainViewModel";

  static MainViewModel keepFieldType;
}
