/*
 * Fills the two @Inject fields of a StationSyncTask, the OkHttpClient and the Gson, from the
 * providers given at construction.
 */
package com.peltevo.dc.sync;

import com.google.gson.Gson;

import javax.inject.Provider;

import dagger.MembersInjector;
import okhttp3.OkHttpClient;

public final class StationSyncTaskMembersInjector implements MembersInjector<StationSyncTask> {
    private final Provider<OkHttpClient> httpClientProvider;
    private final Provider<Gson> gsonProvider;

    public StationSyncTaskMembersInjector(Provider<OkHttpClient> httpClientProvider, Provider<Gson> gsonProvider) {
        assert httpClientProvider != null;
        this.httpClientProvider = httpClientProvider;
        assert gsonProvider != null;
        this.gsonProvider = gsonProvider;
    }

    /**
     * Must run on a task before it executes. Both fields are assigned directly, which works
     * because they are package-private and this class is in the same package.
     */
    public void injectMembers(StationSyncTask instance) {
        if (instance == null) {
            // A null task is rejected before any provider is read.
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.httpClient = this.httpClientProvider.get();
            instance.gson = this.gsonProvider.get();
        }
    }

    public static MembersInjector<StationSyncTask> create(Provider<OkHttpClient> httpClientProvider, Provider<Gson> gsonProvider) {
        return new StationSyncTaskMembersInjector(httpClientProvider, gsonProvider);
    }
}
