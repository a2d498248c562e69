/*
 * Supplies the OkHttp logging interceptor by calling
 * RemoteModule.INSTANCE.provideInnerInterceptor, which takes no arguments, and rejects a null
 * result.
 */
package com.jaltevik.children_police.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

public final class RemoteModule_ProvideInnerInterceptorFactory implements Factory<HttpLoggingInterceptor> {
  @Override
  public HttpLoggingInterceptor get() {
    return provideInnerInterceptor();
  }

  public static RemoteModule_ProvideInnerInterceptorFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static HttpLoggingInterceptor provideInnerInterceptor() {
    return Preconditions.checkNotNullFromProvides(RemoteModule.INSTANCE.provideInnerInterceptor());
  }

  /**
   * The holder class loads only when create first runs, so the single factory object is built
   * lazily and, by JVM class-initialisation rules, at most once even across threads.
   */
  private static final class InstanceHolder {
    static final RemoteModule_ProvideInnerInterceptorFactory INSTANCE = new RemoteModule_ProvideInnerInterceptorFactory();
  }
}
