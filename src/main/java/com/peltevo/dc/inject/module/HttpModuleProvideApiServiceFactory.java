/*
 * Dagger factory that collects a Bus, an OkHttpClient and a Gson from three providers and passes
 * them to HttpModule.provideApiService.
 */
package com.peltevo.dc.inject.module;

import com.squareup.otto.Bus;
import com.peltevo.dc.http.ApiService;
import com.google.gson.Gson;

import javax.inject.Provider;

import dagger.internal.Factory;
import okhttp3.OkHttpClient;

public final class HttpModuleProvideApiServiceFactory implements Factory<ApiService> {
    private final HttpModule module;
    private final Provider<Bus> busProvider;
    private final Provider<OkHttpClient> okHttpClientProvider;
    private final Provider<Gson> gsonProvider;

    public HttpModuleProvideApiServiceFactory(HttpModule module, Provider<Bus> busProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
        assert module != null;
        this.module = module;
        assert busProvider != null;
        this.busProvider = busProvider;
        assert okHttpClientProvider != null;
        this.okHttpClientProvider = okHttpClientProvider;
        assert gsonProvider != null;
        this.gsonProvider = gsonProvider;
    }

    public ApiService get() {
        // Providers are read in provideApiService's parameter order: Bus, then client, then Gson.
        // Each get() reads all three, so with non-caching providers every ApiService gets its own
        // Bus, client and Gson.
        ApiService provided = module.provideApiService(busProvider.get(), okHttpClientProvider.get(), gsonProvider.get());
        // A null ApiService from the module is refused with a NullPointerException.
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<ApiService> create(HttpModule module, Provider<Bus> busProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
        return new HttpModuleProvideApiServiceFactory(module, busProvider, okHttpClientProvider, gsonProvider);
    }
}
