package com.jaltevik.children_police.ui.viewmodel;

import dagger.internal.Factory;

public final class CustomCallViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CustomCallViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Returns KeyModule's constant, and get() boxes it because Factory is generic over Boolean.
   */
  public static boolean provide() {
    return CustomCallViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final CustomCallViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CustomCallViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
