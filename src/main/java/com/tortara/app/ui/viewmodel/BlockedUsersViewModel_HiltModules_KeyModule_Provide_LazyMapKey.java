/*
 * Same string key and typed field for BlockedUsersViewModel's KeyModule binding.
 */
package com.tortara.app.ui.viewmodel;

public final class BlockedUsersViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static BlockedUsersViewModel keepFieldType;

  public static String lazyClassKeyName = "com.tortara.app.ui.viewmodel.BlockedUsersViewModel";
}
