package com.tortara.app.ui.viewmodel;

public final class GroupJoinRequestViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Referenced so the view model type is retained.
  static GroupJoinRequestViewModel keepFieldType;

  /**
   * Must equal GroupJoinRequestViewModel's fully qualified name; update it if that class is
   * renamed or moved.
   */
  public static String lazyClassKeyName = "com.tortara.app.ui.viewmodel.GroupJoinRequestViewModel";
}
