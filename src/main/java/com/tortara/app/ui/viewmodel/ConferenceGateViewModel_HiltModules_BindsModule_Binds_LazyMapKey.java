package com.tortara.app.ui.viewmodel;

/**
 * Must equal ConferenceGateViewModel's fully qualified name; update it on any rename or move.
 */
public final class ConferenceGateViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Fully qualified name of the view model, used as its key in the view model map.
  public static String lazyClassKeyName = "com.tortara.app.ui.viewmodel.ConferenceGateViewModel";

  static ConferenceGateViewModel keepFieldType;
}
