/*
 * Same string key and typed field for AuthViewModel's KeyModule binding.
 */
package com.tortara.app.ui.viewmodel;

public final class AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AuthViewModel keepFieldType;

  public static String lazyClassKeyName = "com.tortara.app.ui.viewmodel.AuthViewModel";
}
