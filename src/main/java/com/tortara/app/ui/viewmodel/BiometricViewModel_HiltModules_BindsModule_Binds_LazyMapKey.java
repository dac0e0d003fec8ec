/*
 * Keeps the BiometricViewModel class name as a string key, plus a field typed to it.
 */
package com.tortara.app.ui.viewmodel;

public final class BiometricViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static BiometricViewModel keepFieldType;

  public static String lazyClassKeyName = "com.tortara.app.ui.viewmodel.BiometricViewModel";
}
