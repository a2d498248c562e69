/*
 * Supplies ApiInterceptor objects through the Dagger Factory interface. A single shared factory
 * object from InstanceHolder serves every caller, and each get call builds a fresh interceptor
 * through newInstance.
 */
package com.jaltevik.children_police.data.datasource.remote.utils;

import dagger.internal.Factory;

public final class ApiInterceptor_Factory implements Factory<ApiInterceptor> {
  @Override
  public ApiInterceptor get() {
    return newInstance();
  }

  public static ApiInterceptor_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ApiInterceptor newInstance() {
    return new ApiInterceptor();
  }

  private static final class InstanceHolder {
    static final ApiInterceptor_Factory INSTANCE = new ApiInterceptor_Factory();
  }
}
