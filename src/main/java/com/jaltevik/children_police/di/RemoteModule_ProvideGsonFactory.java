/*
 * Supplies a Gson from RemoteModule.INSTANCE.provideGson, which takes no inputs, so one shared
 * factory object from InstanceHolder serves every request. get keeps no copy and calls the module
 * each time.
 */
package com.jaltevik.children_police.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RemoteModule_ProvideGsonFactory implements Factory<Gson> {
  @Override
  public Gson get() {
    return provideGson();
  }

  public static RemoteModule_ProvideGsonFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Gson provideGson() {
    return Preconditions.checkNotNullFromProvides(RemoteModule.INSTANCE.provideGson());
  }

  private static final class InstanceHolder {
    static final RemoteModule_ProvideGsonFactory INSTANCE = new RemoteModule_ProvideGsonFactory();
  }
}
