/*
 * Enters CustomCallViewModel into the Hilt view-model map twice. BindsModule binds its class key
 * to the view model instance as a ViewModel. KeyModule records that same key in the key set. The
 * private constructors stop anyone from making instances of the outer class or its modules.
 */
package com.jaltevik.children_police.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CustomCallViewModel_HiltModules {
  private CustomCallViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CustomCallViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(CustomCallViewModel viewModel);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CustomCallViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
