/*
 * VerifyIdentityViewModel's fully qualified name, stored as the binds entry's string key.
 */
package com.tortara.app.ui.viewmodel;

public final class VerifyIdentityViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.tortara.app.ui.viewmodel.VerifyIdentityViewModel";

  static VerifyIdentityViewModel keepFieldType;
}
