/*
 * Fills the useCase field of a FirebaseMessagingReceiver that already exists, rather than
 * constructing the receiver. injectMembers fetches a use case from the provider and hands it to
 * injectUseCase, which writes the field. A new provider lookup happens for each receiver injected.
 */
package com.jaltevik.children_police.fcm;

import com.jaltevik.children_police.domain.usecases.FCMNotificationUseCase;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class FirebaseMessagingReceiver_MembersInjector implements MembersInjector<FirebaseMessagingReceiver> {
  private final Provider<FCMNotificationUseCase> useCaseProvider;

  public FirebaseMessagingReceiver_MembersInjector(Provider<FCMNotificationUseCase> useCaseProvider) {
    this.useCaseProvider = useCaseProvider;
  }

  public static MembersInjector<FirebaseMessagingReceiver> create(
      Provider<FCMNotificationUseCase> useCaseProvider) {
    return new FirebaseMessagingReceiver_MembersInjector(useCaseProvider);
  }

  @Override
  public void injectMembers(FirebaseMessagingReceiver instance) {
    injectUseCase(instance, useCaseProvider.get());
  }

  /**
   * Assigns the field directly from another class, so the field must stay non-private to compile.
   */
  public static void injectUseCase(FirebaseMessagingReceiver instance,
      FCMNotificationUseCase useCase) {
    instance.useCase = useCase;
  }
}
