/*
 * Holds the CallViewModel class name as a string key with a typed field.
 */
package com.tortara.app.ui.viewmodel;

public final class CallViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static CallViewModel keepFieldType;

  public static String lazyClassKeyName = "com.tortara.app.ui.viewmodel.CallViewModel";
}
