/*
 * Fills the four injected fields of an ExActivity from providers. The constructor, or the static
 * create factory, stores one provider per field. injectMembers then calls get() on each provider
 * in a fixed order and assigns the result straight to the activity. Whether an activity gets a
 * fresh or a shared object therefore depends only on each provider. The injector keeps no other
 * state and can be reused for many activities.
 */
package com.peltevo.dc.activity;

import com.peltevo.dc.http.ApiService;
import com.peltevo.dc.event.EventPublisher;
import com.peltevo.dc.interfaces.LocationController;
import com.peltevo.dc.interfaces.MessageProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExActivity_MembersInjector implements MembersInjector<ExActivity> {
  /**
   * Set to true by the static block, so each !$assertionsOff test below is false and the
   * constructor never throws AssertionError. A null provider is stored as given and only fails
   * when injectMembers calls get() on it.
   */
  private static final boolean $assertionsOff;

  static {
    $assertionsOff = true;
  }

  private final Provider<EventPublisher> eventPublisherProvider;
  private final Provider<MessageProvider> errorMessagesProvider;
  private final Provider<LocationController> locationControllerProvider;
  private final Provider<ApiService> apiServiceProvider;

  public ExActivity_MembersInjector(
      Provider<EventPublisher> eventPublisherProvider, Provider<MessageProvider> errorMessagesProvider,
      Provider<LocationController> locationControllerProvider, Provider<ApiService> apiServiceProvider) {
    if (!$assertionsOff && eventPublisherProvider == null) {
      throw new AssertionError();
    }
    this.eventPublisherProvider = eventPublisherProvider;
    if (!$assertionsOff && errorMessagesProvider == null) {
      throw new AssertionError();
    }
    this.errorMessagesProvider = errorMessagesProvider;
    if (!$assertionsOff && locationControllerProvider == null) {
      throw new AssertionError();
    }
    this.locationControllerProvider = locationControllerProvider;
    if (!$assertionsOff && apiServiceProvider == null) {
      throw new AssertionError();
    }
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<ExActivity> create(
      Provider<EventPublisher> eventPublisherProvider, Provider<MessageProvider> errorMessagesProvider,
      Provider<LocationController> locationControllerProvider, Provider<ApiService> apiServiceProvider) {
    return new ExActivity_MembersInjector(
        eventPublisherProvider, errorMessagesProvider, locationControllerProvider, apiServiceProvider);
  }

  @Override
  public void injectMembers(ExActivity instance) {
    // A null activity is rejected before any provider is queried, so no get() runs for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Providers are queried here, once per injection, not in the constructor. Each activity
    // receives whatever each provider returns at that moment.
    instance.eventPublisher = eventPublisherProvider.get();
    instance.errorMessages = errorMessagesProvider.get();
    instance.locationController = locationControllerProvider.get();
    instance.apiService = apiServiceProvider.get();
  }
}
