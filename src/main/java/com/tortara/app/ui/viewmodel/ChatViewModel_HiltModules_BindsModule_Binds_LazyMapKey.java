package com.tortara.app.ui.viewmodel;

/**
 * Must equal ChatViewModel's fully qualified name; a rename or package move needs this string
 * updated.
 */
public final class ChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Fully qualified name of the view model, used as its key in the view model map.
  public static String lazyClassKeyName = "com.tortara.app.ui.viewmodel.ChatViewModel";

  static ChatViewModel keepFieldType;
}
