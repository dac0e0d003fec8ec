package com.tortara.app.ui.viewmodel;

public final class CreateGroupViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Referenced so the view model type is retained.
  static CreateGroupViewModel keepFieldType;

  /**
   * Must equal CreateGroupViewModel's fully qualified name; update it if that class is renamed or
   * moved.
   */
  public static String lazyClassKeyName = "com.tortara.app.ui.viewmodel.CreateGroupViewModel";
}
