/*
 * Turns a Retrofit instance into the ApiServices object by delegating to
 * RemoteModule.INSTANCE.provideApiServices. Because get reads the Retrofit from its provider at
 * call time, every get asks the module again and this factory keeps no copy.
 */
package com.jaltevik.children_police.di;

import com.jaltevik.children_police.data.datasource.remote.api.ApiServices;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class RemoteModule_ProvideApiServicesFactory implements Factory<ApiServices> {
  private final Provider<Retrofit> builderProvider;

  public RemoteModule_ProvideApiServicesFactory(Provider<Retrofit> builderProvider) {
    this.builderProvider = builderProvider;
  }

  @Override
  public ApiServices get() {
    return provideApiServices(builderProvider.get());
  }

  public static RemoteModule_ProvideApiServicesFactory create(Provider<Retrofit> builderProvider) {
    return new RemoteModule_ProvideApiServicesFactory(builderProvider);
  }

  /**
   * The module's result passes through checkNotNullFromProvides, which throws instead of handing a
   * null ApiServices to the code that depends on it.
   */
  public static ApiServices provideApiServices(Retrofit builder) {
    return Preconditions.checkNotNullFromProvides(RemoteModule.INSTANCE.provideApiServices(builder));
  }
}
