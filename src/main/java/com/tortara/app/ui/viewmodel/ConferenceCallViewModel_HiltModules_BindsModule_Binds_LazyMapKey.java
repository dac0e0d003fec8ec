package com.tortara.app.ui.viewmodel;

/**
 * Must equal ConferenceCallViewModel's fully qualified name; update it on a rename or move.
 */
public final class ConferenceCallViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Fully qualified name of the view model, used as its key in the view model map.
  public static String lazyClassKeyName = "com.tortara.app.ui.viewmodel.ConferenceCallViewModel";

  static ConferenceCallViewModel keepFieldType;
}
