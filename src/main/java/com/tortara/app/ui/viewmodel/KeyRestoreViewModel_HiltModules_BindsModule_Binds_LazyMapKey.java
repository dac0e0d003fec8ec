package com.tortara.app.ui.viewmodel;

public final class KeyRestoreViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Referenced so the view model type is retained.
  static KeyRestoreViewModel keepFieldType;

  /**
   * Must equal KeyRestoreViewModel's fully qualified name; update it if that class is renamed or
   * moved.
   */
  public static String lazyClassKeyName = "com.tortara.app.ui.viewmodel.KeyRestoreViewModel";
}
