/*
 * Names NewChatViewModel by fully qualified name, the binds entry's string key.
 */
package com.tortara.app.ui.viewmodel;

public final class NewChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.tortara.app.ui.viewmodel.NewChatViewModel";

  static NewChatViewModel keepFieldType;
}
