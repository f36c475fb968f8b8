/*
 * Dagger factory that fetches a Context and asks HttpModule.provideOkHttpClient, which delegates
 * to HttpClientFactory.create, for a client.
 */
package com.peltevo.dc.inject.module;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;
import okhttp3.OkHttpClient;

public final class HttpModuleProvideOkHttpClientFactory implements Factory<OkHttpClient> {
    private final HttpModule module;
    private final Provider<Context> contextProvider;

    public HttpModuleProvideOkHttpClientFactory(HttpModule module, Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public OkHttpClient get() {
        // Nothing is cached here: every get() call asks HttpClientFactory for a client again, so
        // sharing one client needs a caching provider around this factory.
        OkHttpClient provided = module.provideOkHttpClient(contextProvider.get());
        // A null client from the module fails here with NullPointerException.
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<OkHttpClient> create(HttpModule module, Provider<Context> contextProvider) {
        return new HttpModuleProvideOkHttpClientFactory(module, contextProvider);
    }
}
