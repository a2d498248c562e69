package com.jaltevik.children_police;

public final class MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal MainViewModel's fully qualified name, which serves as the map key.
   */
  public static String lazyClassKeyName = "com.jaltevik.children_police.MainViewModel";

  /**
   * The field's type ties this key class to MainViewModel.
   */
  static MainViewModel keepFieldType;
}
