/*
 * Holds MainViewModel's fully qualified name as its key-set entry's string key.
 */
package com.tortara.app.ui.viewmodel;

public final class MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.tortara.app.ui.viewmodel.MainViewModel";

  static MainViewModel keepFieldType;
}
