/*
 * Supplies the HTTP layer: an OkHttpClient made by HttpClientFactory from a Context, and an
 * ApiService that combines the Bus, that client and a Gson.
 */
package com.peltevo.dc.inject.module;

import android.content.Context;

import com.squareup.otto.Bus;
import com.peltevo.dc.base.net.HttpClientFactory;
import com.peltevo.dc.http.ApiService;
import com.google.gson.Gson;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

public class HttpModule {
    @Singleton
    public ApiService provideApiService(Bus bus, OkHttpClient client, Gson gson) {
        return new ApiService(bus, client, gson);
    }

    @Singleton
    public OkHttpClient provideOkHttpClient(Context context) {
        return HttpClientFactory.create(context);
    }
}
