package com.tortara.app.ui.viewmodel;

public final class EditProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Referenced so the view model type is retained.
  static EditProfileViewModel keepFieldType;

  /**
   * Must equal EditProfileViewModel's fully qualified name; update it if that class is renamed or
   * moved.
   */
  public static String lazyClassKeyName = "com.tortara.app.ui.viewmodel.EditProfileViewModel";
}
