/*
 * Builds ReportViewModel from an Android Context and the ApiServices network interface. get reads
 * each from its provider and passes them to the constructor in that order. newInstance lets
 * callers that already hold both values skip the providers. A new view model is made on every
 * call.
 */
package com.jaltevik.children_police.ui.viewmodel;

import android.content.Context;

import com.jaltevik.children_police.data.datasource.remote.api.ApiServices;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ReportViewModel_Factory implements Factory<ReportViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiServices> apiServiceProvider;

  public ReportViewModel_Factory(Provider<Context> contextProvider,
      Provider<ApiServices> apiServiceProvider) {
    this.contextProvider = contextProvider;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public ReportViewModel get() {
    return newInstance(contextProvider.get(), apiServiceProvider.get());
  }

  public static ReportViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ApiServices> apiServiceProvider) {
    return new ReportViewModel_Factory(contextProvider, apiServiceProvider);
  }

  public static ReportViewModel newInstance(Context context, ApiServices apiService) {
    return new ReportViewModel(context, apiService);
  }
}
