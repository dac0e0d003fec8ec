package com.tortara.app.ui.viewmodel;

/**
 * Must match ChatListViewModel's fully qualified name exactly, including package, after any
 * rename.
 */
public final class ChatListViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Fully qualified name of the view model, used as its key in the view model map.
  public static String lazyClassKeyName = "com.tortara.app.ui.viewmodel.ChatListViewModel";

  static ChatListViewModel keepFieldType;
}
