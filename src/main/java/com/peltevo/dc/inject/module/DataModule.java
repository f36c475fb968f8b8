/*
 * Supplies three services: an ErrorMessageResolver for the given Context, a LocationController
 * that publishes through the EventPublisher, and a default Gson.
 */
package com.peltevo.dc.inject.module;

import android.content.Context;

import com.peltevo.dc.event.EventPublisher;
import com.peltevo.dc.interfaces.LocationController;
import com.peltevo.dc.interfaces.MessageProvider;
import com.peltevo.dc.interfaces.impl.ErrorMessageResolver;
import com.peltevo.dc.interfaces.impl.LocationControllerImpl;
import com.google.gson.Gson;

import javax.inject.Singleton;

public class DataModule {

    @Singleton
    public MessageProvider provideMessageProvider(Context context) {
        return new ErrorMessageResolver(context);
    }

    @Singleton
    public LocationController provideLocationController(Context context, EventPublisher eventPublisher) {
        LocationController controller = new LocationControllerImpl(eventPublisher);
        // The controller is bound to the location service before it is returned, so callers
        // receive it already bound; every call of this method binds again.
        controller.bindLocationService(context);
        return controller;
    }

    @Singleton
    public Gson provideGson() {
        return new Gson();
    }
}
