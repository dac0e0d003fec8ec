/*
 * Same key string and typed field for AppLockViewModel's KeyModule binding.
 */
package com.tortara.app.ui.viewmodel;

public final class AppLockViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AppLockViewModel keepFieldType;

  public static String lazyClassKeyName = "com.tortara.app.ui.viewmodel.AppLockViewModel";
}
