/*
 * Builds an FCMNotificationUseCase from a Moshi instance through
 * RemoteModule.INSTANCE.provideFCMNotificationUseCase. Each time get runs, it fetches the Moshi
 * from the injected provider and calls the module. The factory keeps no copy of the result, so
 * every get asks the module again.
 */
package com.jaltevik.children_police.di;

import com.jaltevik.children_police.domain.usecases.FCMNotificationUseCase;
import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class RemoteModule_ProvideFCMNotificationUseCaseFactory implements Factory<FCMNotificationUseCase> {
  private final Provider<Moshi> moshiProvider;

  public RemoteModule_ProvideFCMNotificationUseCaseFactory(Provider<Moshi> moshiProvider) {
    this.moshiProvider = moshiProvider;
  }

  @Override
  public FCMNotificationUseCase get() {
    return provideFCMNotificationUseCase(moshiProvider.get());
  }

  public static RemoteModule_ProvideFCMNotificationUseCaseFactory create(
      Provider<Moshi> moshiProvider) {
    return new RemoteModule_ProvideFCMNotificationUseCaseFactory(moshiProvider);
  }

  /**
   * If the module returns null, checkNotNullFromProvides throws here, so dependents never receive
   * a null use case.
   */
  public static FCMNotificationUseCase provideFCMNotificationUseCase(Moshi moshi) {
    return Preconditions.checkNotNullFromProvides(RemoteModule.INSTANCE.provideFCMNotificationUseCase(moshi));
  }
}
