package com.peltevo.dc.activity;

import com.peltevo.dc.http.ApiService;
import com.peltevo.dc.event.EventPublisher;
import com.peltevo.dc.interfaces.LocationController;
import com.peltevo.dc.interfaces.MessageProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills ExActivity's injected fields from the four providers.
 */
public final class ExActivity_MembersInjector implements MembersInjector<ExActivity> {
  private static final boolean $assertionsOff;

  static {
    // This is always true, so the null checks below never throw. A null provider only fails later,
    // in injectMembers.
    $assertionsOff = true;
  }

  private final Provider<EventPublisher> lifecycleTrackerProvider;
  private final Provider<MessageProvider> errorMessagesProvider;
  private final Provider<LocationController> accountSyncerProvider;
  private final Provider<ApiService> apiServiceProvider;

  public ExActivity_MembersInjector(
      Provider<EventPublisher> lifecycleTrackerProvider, Provider<MessageProvider> errorMessagesProvider,
      Provider<LocationController> accountSyncerProvider, Provider<ApiService> apiServiceProvider) {
    if (!$assertionsOff && lifecycleTrackerProvider == null) {
      throw new AssertionError();
    }
    this.lifecycleTrackerProvider = lifecycleTrackerProvider;
    if (!$assertionsOff && errorMessagesProvider == null) {
      throw new AssertionError();
    }
    this.errorMessagesProvider = errorMessagesProvider;
    if (!$assertionsOff && accountSyncerProvider == null) {
      throw new AssertionError();
    }
    this.accountSyncerProvider = accountSyncerProvider;
    if (!$assertionsOff && apiServiceProvider == null) {
      throw new AssertionError();
    }
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<ExActivity> create(
      Provider<EventPublisher> lifecycleTrackerProvider, Provider<MessageProvider> errorMessagesProvider,
      Provider<LocationController> accountSyncerProvider, Provider<ApiService> apiServiceProvider) {
    return new ExActivity_MembersInjector(
        lifecycleTrackerProvider, errorMessagesProvider, accountSyncerProvider, apiServiceProvider);
  }

  @Override
  public void injectMembers(ExActivity instance) {
    // A null instance fails fast here, before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls get() on each provider on every injection. Whether instances are shared depends on how
    // each provider is bound.
    instance.lifecycleTracker = lifecycleTrackerProvider.get();
    instance.errorMessages = errorMessagesProvider.get();
    instance.accountSyncer = accountSyncerProvider.get();
    instance.apiService = apiServiceProvider.get();
  }
}
