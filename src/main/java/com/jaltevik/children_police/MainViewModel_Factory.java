/*
 * Builds MainViewModel instances from providers of ApiServices and Moshi for dependency injection.
 */
package com.jaltevik.children_police;

import com.jaltevik.children_police.data.datasource.remote.api.ApiServices;
import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<ApiServices> apiServicesProvider;

  private final Provider<Moshi> moshiProvider;

  public MainViewModel_Factory(Provider<ApiServices> apiServicesProvider,
      Provider<Moshi> moshiProvider) {
    this.apiServicesProvider = apiServicesProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public MainViewModel get() {
    // Resolves both providers on every call and passes them in constructor order, so each get()
    // yields a new MainViewModel.
    return newInstance(apiServicesProvider.get(), moshiProvider.get());
  }

  public static MainViewModel_Factory create(Provider<ApiServices> apiServicesProvider,
      Provider<Moshi> moshiProvider) {
    // Only stores the providers; nothing is resolved until get() runs.
    return new MainViewModel_Factory(apiServicesProvider, moshiProvider);
  }

  public static MainViewModel newInstance(ApiServices apiServices, Moshi moshi) {
    // Constructs directly from the given instances, bypassing the providers.
    return new MainViewModel(apiServices, moshi);
  }
}
