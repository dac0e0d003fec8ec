/*
 * Names NewChatViewModel by fully qualified name, the key-set entry's string key.
 */
package com.tortara.app.ui.viewmodel;

public final class NewChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.tortara.app.ui.viewmodel.NewChatViewModel";

  static NewChatViewModel keepFieldType;
}
