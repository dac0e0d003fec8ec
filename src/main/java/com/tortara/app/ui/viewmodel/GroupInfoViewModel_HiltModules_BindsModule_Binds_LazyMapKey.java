package com.tortara.app.ui.viewmodel;

public final class GroupInfoViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Referenced so the view model type is retained.
  static GroupInfoViewModel keepFieldType;

  /**
   * Must equal GroupInfoViewModel's fully qualified name; update it if that class is renamed or
   * moved.
   */
  public static String lazyClassKeyName = "com.tortara.app.ui.viewmodel.GroupInfoViewModel";
}
