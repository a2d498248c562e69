/*
 * Builds the OkHttpClient from two inputs, the logging interceptor and the ApiInterceptor, by
 * passing both to RemoteModule.INSTANCE.provideOkHttpClient. get resolves each provider at call
 * time, logging interceptor first and then ApiInterceptor. An OkHttpClient is the input the
 * Retrofit factory consumes.
 */
package com.jaltevik.children_police.di;

import com.jaltevik.children_police.data.datasource.remote.utils.ApiInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class RemoteModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  /**
   * Source of the logging interceptor. It is read again on every get, not once when this factory
   * is constructed.
   */
  private final Provider<HttpLoggingInterceptor> interceptorProvider;

  private final Provider<ApiInterceptor> apiInterceptorProvider;

  public RemoteModule_ProvideOkHttpClientFactory(
      Provider<HttpLoggingInterceptor> interceptorProvider,
      Provider<ApiInterceptor> apiInterceptorProvider) {
    this.interceptorProvider = interceptorProvider;
    this.apiInterceptorProvider = apiInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(interceptorProvider.get(), apiInterceptorProvider.get());
  }

  public static RemoteModule_ProvideOkHttpClientFactory create(
      Provider<HttpLoggingInterceptor> interceptorProvider,
      Provider<ApiInterceptor> apiInterceptorProvider) {
    return new RemoteModule_ProvideOkHttpClientFactory(interceptorProvider, apiInterceptorProvider);
  }

  /**
   * Static entry for a caller that already holds both interceptors. If the module returns a null
   * client, it throws.
   */
  public static OkHttpClient provideOkHttpClient(HttpLoggingInterceptor interceptor,
      ApiInterceptor apiInterceptor) {
    return Preconditions.checkNotNullFromProvides(RemoteModule.INSTANCE.provideOkHttpClient(interceptor, apiInterceptor));
  }
}
