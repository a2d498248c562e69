/*
 * Supplies the Moshi instance from RemoteModule.INSTANCE.provideMoshi. The Retrofit and FCM
 * use-case factories in this document take a Provider of this same type. A null result from the
 * module is rejected by checkNotNullFromProvides.
 */
package com.jaltevik.children_police.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RemoteModule_ProvideMoshiFactory implements Factory<Moshi> {
  @Override
  public Moshi get() {
    return provideMoshi();
  }

  public static RemoteModule_ProvideMoshiFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Moshi provideMoshi() {
    return Preconditions.checkNotNullFromProvides(RemoteModule.INSTANCE.provideMoshi());
  }

  private static final class InstanceHolder {
    static final RemoteModule_ProvideMoshiFactory INSTANCE = new RemoteModule_ProvideMoshiFactory();
  }
}
