/*
 * Registers MainViewModel with Hilt. BindsModule adds it to the ViewModel map keyed by its class,
 * and KeyModule adds that class to the key set.
 */
package com.jaltevik.children_police;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MainViewModel_HiltModules {
  private MainViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Installed in ViewModelC. The entry is keyed by MainViewModel's class so HiltViewModelFactory
     * can find it by the requested class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(MainViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(MainViewModel viewModel);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MainViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Installed in ActivityRetainedC. The key marks MainViewModel as a Hilt ViewModel, and the
      // constant true value carries nothing else.
      return true;
    }
  }
}
