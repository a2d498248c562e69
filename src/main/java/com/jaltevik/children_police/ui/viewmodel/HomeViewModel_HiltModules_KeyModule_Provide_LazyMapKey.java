package com.jaltevik.children_police.ui.viewmodel;

public final class HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.jaltevik.children_police.ui.viewmodel.HomeViewModel";

  /**
   * This type reference keeps the named class from being removed during shrinking.
   */
  static HomeViewModel keepFieldType;
}
