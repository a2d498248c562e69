/*
 * Combines an OkHttpClient and a Moshi into a Retrofit via
 * RemoteModule.INSTANCE.provideRetrofitClient. The client type matches what the OkHttp factory
 * yields, and a Retrofit is the input ApiServices is built from, so this factory sits in the
 * middle of that chain. Both providers are read on every get.
 */
package com.jaltevik.children_police.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RemoteModule_ProvideRetrofitClientFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Moshi> moshiProvider;

  public RemoteModule_ProvideRetrofitClientFactory(Provider<OkHttpClient> clientProvider,
      Provider<Moshi> moshiProvider) {
    this.clientProvider = clientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    return provideRetrofitClient(clientProvider.get(), moshiProvider.get());
  }

  public static RemoteModule_ProvideRetrofitClientFactory create(
      Provider<OkHttpClient> clientProvider, Provider<Moshi> moshiProvider) {
    return new RemoteModule_ProvideRetrofitClientFactory(clientProvider, moshiProvider);
  }

  /**
   * Throws if the module returns a null Retrofit, so the ApiServices factory never receives one.
   */
  public static Retrofit provideRetrofitClient(OkHttpClient client, Moshi moshi) {
    return Preconditions.checkNotNullFromProvides(RemoteModule.INSTANCE.provideRetrofitClient(client, moshi));
  }
}
