package com.tortara.app.ui.viewmodel;

/**
 * The key string must equal CallsViewModel's fully qualified name; update it on rename.
 */
public final class CallsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Fully qualified name of the view model, used as its key in the view model map.
  public static String lazyClassKeyName = "com.tortara.app.ui.viewmodel.CallsViewModel";

  static CallsViewModel keepFieldType;
}
