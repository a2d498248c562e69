/*
 * Creates CustomCallViewModel with its no-argument constructor. One shared factory object from
 * InstanceHolder serves every caller, and every get returns a new view model.
 */
package com.jaltevik.children_police.ui.viewmodel;

import dagger.internal.Factory;

public final class CustomCallViewModel_Factory implements Factory<CustomCallViewModel> {
  @Override
  public CustomCallViewModel get() {
    return newInstance();
  }

  public static CustomCallViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CustomCallViewModel newInstance() {
    return new CustomCallViewModel();
  }

  private static final class InstanceHolder {
    static final CustomCallViewModel_Factory INSTANCE = new CustomCallViewModel_Factory();
  }
}
