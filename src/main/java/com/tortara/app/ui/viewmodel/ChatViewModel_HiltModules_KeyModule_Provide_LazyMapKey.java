package com.tortara.app.ui.viewmodel;

/**
 * Must name the same class as the BindsModule key; change both together.
 */
public final class ChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Fully qualified name of the view model, used as its key in the view model map.
  public static String lazyClassKeyName = "com.tortara.app.ui.viewmodel.ChatViewModel";

  static ChatViewModel keepFieldType;
}
