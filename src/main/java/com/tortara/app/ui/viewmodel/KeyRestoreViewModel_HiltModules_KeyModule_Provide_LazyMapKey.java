/*
 * Names KeyRestoreViewModel by its fully qualified class name, as a string map key.
 */
package com.tortara.app.ui.viewmodel;

public final class KeyRestoreViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.tortara.app.ui.viewmodel.KeyRestoreViewModel";

  static KeyRestoreViewModel keepFieldType;
}
