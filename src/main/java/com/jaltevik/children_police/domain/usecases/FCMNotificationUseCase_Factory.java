/*
 * Creates FCMNotificationUseCase directly through its constructor with a Moshi, rather than
 * through RemoteModule. Each get yields a new use case, because newInstance always calls new with
 * the Moshi just read from the provider.
 */
package com.jaltevik.children_police.domain.usecases;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FCMNotificationUseCase_Factory implements Factory<FCMNotificationUseCase> {
  private final Provider<Moshi> moshProvider;

  public FCMNotificationUseCase_Factory(Provider<Moshi> moshProvider) {
    this.moshProvider = moshProvider;
  }

  @Override
  public FCMNotificationUseCase get() {
    return newInstance(moshProvider.get());
  }

  public static FCMNotificationUseCase_Factory create(Provider<Moshi> moshProvider) {
    return new FCMNotificationUseCase_Factory(moshProvider);
  }

  public static FCMNotificationUseCase newInstance(Moshi moshi) {
    return new FCMNotificationUseCase(moshi);
  }
}
