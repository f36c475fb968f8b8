/*
 * Dagger members injector for GeIntentService. It holds an ApiService provider and, in
 * injectMembers, sets apiClient to whatever the provider's get returns. A null target throws
 * NullPointerException.
 */
package com.peltevo.dc.service;

import com.peltevo.dc.http.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GeIntentServiceMembersInjector implements MembersInjector<GeIntentService> {
    private final Provider<ApiService> apiClientProvider;

    public GeIntentServiceMembersInjector(Provider<ApiService> apiClientProvider) {
        // This check runs only when assertions are enabled.
        assert apiClientProvider != null;
        this.apiClientProvider = apiClientProvider;
    }

    public static MembersInjector<GeIntentService> create(Provider<ApiService> apiClientProvider) {
        return new GeIntentServiceMembersInjector(apiClientProvider);
    }

    @Override
    public void injectMembers(GeIntentService instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.apiClient = apiClientProvider.get();
    }
}
