/*
 * Sets the billingManager field on an App instance from a Provider of BillingManager whenever App
 * is injected.
 */
package com.jaltevik.children_police;

import com.jaltevik.children_police.utils.managers.BillingManager;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class App_MembersInjector implements MembersInjector<App> {
  private final Provider<BillingManager> billingManagerProvider;

  public App_MembersInjector(Provider<BillingManager> billingManagerProvider) {
    this.billingManagerProvider = billingManagerProvider;
  }

  public static MembersInjector<App> create(Provider<BillingManager> billingManagerProvider) {
    return new App_MembersInjector(billingManagerProvider);
  }

  @Override
  public void injectMembers(App instance) {
    // Pulls a BillingManager from the provider on each call, so whether repeated injections share
    // one instance depends on that binding's scope.
    injectBillingManager(instance, billingManagerProvider.get());
  }

  public static void injectBillingManager(App instance, BillingManager billingManager) {
    // Plain field write, so the field must stay non-private for this assignment to compile.
    instance.billingManager = billingManager;
  }
}
