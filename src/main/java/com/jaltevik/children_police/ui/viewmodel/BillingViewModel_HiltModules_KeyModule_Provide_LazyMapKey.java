package com.jaltevik.children_police.ui.viewmodel;

public final class BillingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.jaltevik.children_police.ui.viewmodel.BillingViewModel";

  /**
   * This type reference keeps the named class from being removed during shrinking.
   */
  static BillingViewModel keepFieldType;
}
