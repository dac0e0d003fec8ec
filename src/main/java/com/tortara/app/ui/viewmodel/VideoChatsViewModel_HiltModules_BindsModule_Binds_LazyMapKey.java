/*
 * VideoChatsViewModel's fully qualified name, held as the binds entry's string key.
 */
package com.tortara.app.ui.viewmodel;

public final class VideoChatsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.tortara.app.ui.viewmodel.VideoChatsViewModel";

  static VideoChatsViewModel keepFieldType;
}
